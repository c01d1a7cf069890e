package com.zentelio.open.login.api;

import com.game.MainActivity;
import com.zentelio.open.login.module.CallInfo;

/**
 * The Unity bridge of the mini login module.
 */
public class MiniLoginUnityConnector {
    // Sends a finished CallInfo to Unity; MainActivity already does the sending.
    public static void doUnityCall(CallInfo callInfo) {
        MainActivity.doUnityCall(callInfo);
    }
}
