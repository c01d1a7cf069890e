/*
 * Implements every IActivityCallback method with an empty body, so a subclass handed to MNWSDK's
 * lifecycle relay overrides only the callbacks it uses and inherits no-ops for the rest.
 */
package com.lorvera.rhsdk;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * Empty IActivityCallback: subclasses override only the callbacks they need.
 */
public class ActivityCallbackAdapter implements IActivityCallback {
    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    /**
     * Left empty, activity results relayed by MNWSDK are dropped unless a subclass overrides this.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }
}
