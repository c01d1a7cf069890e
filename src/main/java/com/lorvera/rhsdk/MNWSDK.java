package com.lorvera.rhsdk;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * The SDK facade between the game, the Unity bridge and the channel implementation.
 */
public class MNWSDK {
    private static final MNWSDK INSTANCE = new MNWSDK();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IActivityCallback activityCallback;

    private MNWSDK() {
    }

    public static MNWSDK getInstance() {
        return INSTANCE;
    }

    public void setActivityCallback(IActivityCallback callback) {
        this.activityCallback = callback;
    }

    /** Posts the work to the main thread and returns at once. */
    public void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void onCreate() {
        if (activityCallback != null) activityCallback.onCreate();
    }

    public void onStart() {
        if (activityCallback != null) activityCallback.onStart();
    }

    public void onPause() {
        if (activityCallback != null) activityCallback.onPause();
    }

    public void onResume() {
        if (activityCallback != null) activityCallback.onResume();
    }

    public void onStop() {
        if (activityCallback != null) activityCallback.onStop();
    }

    public void onDestroy() {
        if (activityCallback != null) activityCallback.onDestroy();
    }

    public void onNewIntent(Intent intent) {
        if (activityCallback != null) activityCallback.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallback != null) activityCallback.onActivityResult(requestCode, resultCode, data);
    }
}
