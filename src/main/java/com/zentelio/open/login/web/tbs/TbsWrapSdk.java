package com.zentelio.open.login.web.tbs;

import android.content.Context;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;

/**
 * Sets up the Tencent X5 core that the browser's WebView uses.
 */
public class TbsWrapSdk {
    private static final String TAG = "TbsWrapSdk";

    // Without the X5 core the WebView falls back to the system one.
    public static void init(Context context) {
        QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                Log.d(TAG, "onCoreInitFinished");
            }

            @Override
            public void onViewInitFinished(boolean isX5) {
                Log.d(TAG, "onViewInitFinished|isX5:" + isX5);
            }
        });
    }
}
