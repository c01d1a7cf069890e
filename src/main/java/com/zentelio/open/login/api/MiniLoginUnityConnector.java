package com.zentelio.open.login.api;

import android.util.Log;

import com.game.MainActivity;
import com.zentelio.open.login.core.MNWSDKService;
import com.zentelio.open.login.module.CallInfo;
import com.zentelio.open.login.module.RequestFun;
import com.zentelio.open.login.util.WrapJson;

import java.lang.reflect.Method;

/**
 * The Unity bridge of the mini login module.
 */
public class MiniLoginUnityConnector {
    private static final String TAG = "MiniLoginUnityConnector";

    /**
     * Unity's entry: a CallInfo JSON (gameObjectName, methodName, funcName, request.param) goes to
     * the MNWSDKService handler whose @RequestFun value equals funcName.
     */
    public static void doJavaCall(String callInfoJson) {
        CallInfo callInfo = WrapJson.jsonToObject(callInfoJson, CallInfo.class);
        for (Method method : MNWSDKService.class.getDeclaredMethods()) {
            RequestFun requestFun = method.getAnnotation(RequestFun.class);
            if (requestFun != null && requestFun.value().equals(callInfo.getFuncName())) {
                try {
                    method.setAccessible(true);
                    method.invoke(MNWSDKService.getInstance(), callInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        }
        Log.w(TAG, "no handler for " + callInfo.getFuncName());
    }

    // Sends a finished CallInfo to Unity; MainActivity already does the sending.
    public static void doUnityCall(CallInfo callInfo) {
        MainActivity.doUnityCall(callInfo);
    }
}
