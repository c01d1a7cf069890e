/*
 * Lets a host activity place an X5 WebView browser in its layout, load URLs into it, and pass
 * orientation changes, activity results and its own destruction on to it.
 */
package com.zentelio.open.login.web.browser;

import android.content.Intent;
import android.view.View;

import com.tencent.smtt.sdk.WebView;

/**
 * The browser that BaseBrowserActivity shows.
 */
public interface IBrowser {
    View getView();

    void loadUrl(String url);

    WebView getWebView();

    void setOrientation(int orientation);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();
}
