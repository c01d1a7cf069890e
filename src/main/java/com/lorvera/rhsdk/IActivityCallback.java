/*
 * Declares the lifecycle hooks MNWSDK relays to its one registered callback; MNWSDK forwards only
 * some of them, such as onCreate, onResume, onNewIntent and onActivityResult.
 */
package com.lorvera.rhsdk;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * The host Activity's lifecycle, as MNWSDK forwards it to the channel SDK.
 */
public interface IActivityCallback {
    void onCreate();

    void onStart();

    void onPause();

    void onResume();

    void onStop();

    void onRestart();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);

    void onBackPressed();

    void onConfigurationChanged(Configuration newConfig);
}
