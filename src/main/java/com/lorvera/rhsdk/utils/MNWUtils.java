/*
 * Small UI and result helpers. showWarnDialog builds a GameToast dialog over the SDK's activity on
 * the main thread, and getResultJson formats a code and message as a JSON string.
 */
package com.lorvera.rhsdk.utils;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.lorvera.rhsdk.MNWSDK;
import com.lorvera.rhsdk.ui.GameToast;

public class MNWUtils {

    /**
     * Shows a warning dialog over the SDK's activity. With exitGame, its button closes the
     * activity and ends the process.
     */
    public static void showWarnDialog(String title, String msg, String buttonText, boolean exitGame) {
        // The activity is read on the calling thread, before the post, so the dialog attaches to
        // the activity that is current at call time.
        Activity activity = MNWSDK.getInstance().getContext();
        MNWSDK.getInstance().runOnMainThread(() -> new GameToast(activity)
                .setText(title, msg)
                .setPositiveButtons(buttonText, (dialog, which) -> {
                    if (exitGame) {
                        activity.finish();
                        // The process ends only after finish is called on the activity.
                        System.exit(0);
                    }
                })
                .shows());
    }

    /** {"errorCode":code,"errorMsg":msg} */
    public static String getResultJson(int code, String msg) {
        JsonObject json = new JsonObject();
        json.addProperty("errorCode", code);
        json.addProperty("errorMsg", msg);
        return json.toString();
    }
}
