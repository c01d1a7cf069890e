/*
 * Shows a web page full screen in a browser view and reports whether it is visible back through
 * MiniLoginUnityConnector. launchWebBrowser packs the URL, orientation and CallInfo into the
 * intent. onCreate builds the browser and JsBridge, then loadUrl reads those extras, and
 * onNewIntent runs loadUrl again when the running instance is brought forward. Each onResume sends
 * code 0 and each onStop sends code 1 on the same CallInfo, so the caller can get several
 * alternating responses.
 */
package com.zentelio.open.login.web.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.URLUtil;

import com.zentelio.open.login.api.MiniLoginUnityConnector;
import com.zentelio.open.login.module.CallInfo;
import com.zentelio.open.login.util.ScreenUtil;
import com.tencent.smtt.sdk.WebView;

public class BaseBrowserActivity extends Activity {
    private static final String TAG = "BaseBrowserActivity";
    private static final String KEY_URL = "key_url";
    private static final String KEY_ORIENTATION = "key_orientation";
    private static final String KEY_CALLINFO = "key_callInfo";

    private Handler mHandler;
    private CallInfo mCallInfo;

    protected IBrowser iBrowser;
    protected JsBridge jsBridge;

    public static void launchWebBrowser(Context context, String url, int orientation, CallInfo callInfo) {
        // A non-http(s) URL is treated as a wrapper, and its "url" query parameter is loaded
        // instead. If that parameter is missing, the extra holds null.
        if (!URLUtil.isNetworkUrl(url)) {
            Uri uri = Uri.parse(url);
            url = uri.getQueryParameter("url");
        }
        Intent intent = new Intent(context, BaseBrowserActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_ORIENTATION, orientation);
        intent.putExtra(KEY_CALLINFO, callInfo);
        // With REORDER_TO_FRONT, an existing instance is reused and receives onNewIntent instead
        // of a new onCreate.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    /**
     * Sets the jsBridge field and returns it. onCreate calls it before constructing the browser,
     * so subclasses can override it to supply their own bridge.
     */
    protected JsBridge newJsBridge() {
        jsBridge = new JsBridge(this);
        return jsBridge;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtil.hideNavigationBar(this);
        mHandler = new Handler();
        iBrowser = new BaseBrowserImpl(this, newJsBridge());
        setContentView(iBrowser.getView());
        loadUrl(getIntent());
    }

    private void loadUrl(final Intent intent) {
        // Without a URL extra there is nothing to show, so the activity closes itself.
        if (intent == null || !intent.hasExtra(KEY_URL)) {
            finish();
            return;
        }
        String url = intent.getStringExtra(KEY_URL);
        iBrowser.loadUrl(url);
        // An orientation of 0, which is also the default when the extra is absent, locks to sensor
        // landscape. Any other value, such as 1, locks to sensor portrait.
        setRequestedOrientation(intent.getIntExtra(KEY_ORIENTATION, 0) == 0 ?
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE :
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        // The CallInfo is read after the URL is loaded. It is replaced on every new intent, so
        // later responses go to the latest caller.
        mCallInfo = (CallInfo) intent.getSerializableExtra(KEY_CALLINFO);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // REORDER_TO_FRONT brings this instance forward with the new url and call info.
        setIntent(intent);
        loadUrl(intent);
    }

    @Override
    public void onBackPressed() {
        if (mHandler != null) {
            // Schedules mDestroyRunnable one second after back, and that runnable calls onDestroy
            // directly. If the system's onDestroy runs first, it removes this pending callback.
            mHandler.postDelayed(mDestroyRunnable, 1000);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            WebView webView = iBrowser.getWebView();
            // Back first steps through the WebView's history. Only when there is no history left
            // does the default handling run and close the activity.
            if (webView != null && webView.canGoBack()) {
                //点击后退按钮让WebView后退
                webView.goBack();

                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        iBrowser.setOrientation(newConfig.orientation);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only once the browser exists.
        if (null != iBrowser) {
            iBrowser.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        handleResponse(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        handleResponse(false);
    }

    @Override
    public void onDestroy() {
        // onDestroy can run twice, once from the system and once from mDestroyRunnable. Any
        // Throwable raised along the way is caught here and ignored.
        try {
            super.onDestroy();
            if (mHandler != null) {
                mHandler.removeCallbacks(mDestroyRunnable);
            }
            iBrowser.onDestroy();
            // Clearing mHandler makes a second pass skip removeCallbacks, and it also stops
            // onBackPressed from scheduling again.
            mHandler = null;
        } catch (Throwable e) {

        }
    }

    private Runnable mDestroyRunnable = () -> {
        Log.d(TAG, "Runnable webview will be destroy");
        onDestroy();
    };

    /**
     * Reuses any Response already attached to mCallInfo and overwrites its code and message.
     * Nothing is sent when no CallInfo was passed in.
     */
    private void handleResponse(boolean success) {
        if (mCallInfo != null) {
            try {
                CallInfo.Response response = mCallInfo.getResponse();
                if (response == null) {
                    response = new CallInfo.Response();
                }
                if (success) {
                    response.setCode(0);
                    response.setMsg("web is show");
                } else {
                    response.setCode(1);
                    response.setMsg("web is dismiss");
                }
                mCallInfo.setResponse(response);
                MiniLoginUnityConnector.doUnityCall(mCallInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
