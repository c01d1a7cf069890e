package com.zentelio.miniworld.ad;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "MiniAd";

    /**
     * Joins the parts without separators into one info line.
     */
    public static void i(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        Log.i(TAG, builder.toString());
    }
}
