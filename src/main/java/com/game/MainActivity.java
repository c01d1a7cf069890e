/*
 * Main Unity activity that adds a third-party SDK and Firebase analytics on top of the deep-link
 * handling it inherits. Each lifecycle override forwards the event to the SDK singleton and then
 * to the superclass; onCreate instead runs the superclass first, then starts the SDK and turns
 * analytics collection on.
 */
package com.game;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ea.pvz3.YetiActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zentelio.open.login.module.CallInfo;
import com.lorvera.rhsdk.MNWSDK;
import com.unity3d.player.UnityPlayer;

public class MainActivity extends YetiActivity{
    public static String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass calls onNewIntent here, which dispatches to this class's override, so the
        // SDK receives the launch intent before its own onCreate call below.
        super.onCreate(savedInstanceState);
        Log.d(TAG, "MainActivity ==> onCreate()");
        MNWSDK.getInstance().onCreate();
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
    }

    //forwards an SDK callback to a Unity game object
    public static void doUnityCall(CallInfo callInfo) {
        Log.i(TAG,"doUnityCall|CallInfo:" + callInfo.toJsData());
        // The call info supplies the target object, the method and the string payload.
        UnityPlayer.UnitySendMessage(callInfo.getGameObjectName(),callInfo.getMethodName(),callInfo.toJsData());
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        MNWSDK.getInstance().onActivityResult(requestCode,resultCode,data);
        super.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onStart() {
        MNWSDK.getInstance().onStart();
        super.onStart();
    }

    @Override
    public void onPause() {
        MNWSDK.getInstance().onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        MNWSDK.getInstance().onResume();
        super.onResume();
    }

    @Override
    public void onNewIntent(Intent intent) {
        MNWSDK.getInstance().onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onStop() {
        MNWSDK.getInstance().onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The SDK is torn down before the superclass's own teardown.
        MNWSDK.getInstance().onDestroy();
        super.onDestroy();
    }
}
