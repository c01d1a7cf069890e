package com.zentelio.open.login.web.browser;

import android.app.Activity;

/**
 * The object a page reaches through JavaScript, as window.jsBridge.
 */
public class JsBridge {
    protected final Activity activity;

    public JsBridge(Activity activity) {
        this.activity = activity;
    }
}
