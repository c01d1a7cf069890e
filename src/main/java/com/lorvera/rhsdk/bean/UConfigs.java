package com.lorvera.rhsdk.bean;

/**
 * SDK state shared by the channel implementation. state is an ordered scale: 1 not initialized,
 * 2 initializing, 3 initialized, 4 logged out or login failed, 5 login in progress, 6 logged in.
 */
public class UConfigs {
    public static int state = 1;

    /** True while a third-party bind, not a login, is in progress. */
    public static boolean isBindAccount = false;
}
