package com.zentelio.open.login.web.browser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * One X5 WebView filling the activity, with the JsBridge attached.
 */
public class BaseBrowserImpl implements IBrowser {
    private static final int REQUEST_FILE_CHOOSER = 1001;

    private final Activity activity;
    private final WebView webView;
    private ValueCallback<Uri[]> filePathCallback;

    public BaseBrowserImpl(Activity activity, JsBridge jsBridge) {
        this.activity = activity;
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(jsBridge, "jsBridge");
        // Links open in this WebView, not in an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback,
                                             FileChooserParams params) {
                // The files come back through onActivityResult.
                filePathCallback = callback;
                BaseBrowserImpl.this.activity.startActivityForResult(params.createIntent(), REQUEST_FILE_CHOOSER);
                return true;
            }
        });
    }

    @Override
    public View getView() {
        return webView;
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public void setOrientation(int orientation) {
        // The WebView fills the window and follows its new size by itself.
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FILE_CHOOSER && filePathCallback != null) {
            // A cancelled chooser gives null, which the page takes as no file.
            filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            filePathCallback = null;
        }
    }

    @Override
    public void onDestroy() {
        webView.destroy();
    }
}
