package com.zentelio.open.login.core;

import com.zentelio.open.login.module.CallInfo;

/**
 * Builds CallInfos for events the SDK starts itself. They go to the game object and method of the
 * kMNWInit request, with a function name of their own.
 */
public class UnityEventHelper {
    private static String gameObjectName;
    private static String methodName;

    static void setCacheGON(CallInfo initInfo) {
        if (initInfo != null) {
            gameObjectName = initInfo.getGameObjectName();
            methodName = initInfo.getMethodName();
        }
    }

    static CallInfo deriveChannelLogoutInfo() {
        return new CallInfo(gameObjectName, methodName, "kMNWChannelLogout", "");
    }

    static CallInfo deriveScreenShotInfo() {
        return new CallInfo(gameObjectName, methodName, "kMNWScreenShot", "");
    }

    static CallInfo deriveScreenShotEvent() {
        return new CallInfo(gameObjectName, methodName, "kMNWScreenShotEvent", "");
    }
}
