/*
 * Sends the guest login: quickLogin puts the device id into a one-entry map, which becomes the
 * JSON body and the argument to the common headers, and the answer reaches the callback on the
 * main thread. Call getInstance with the current environment flag before each use.
 */
package com.lorvera.rhsdk.quicklogin;

import com.lorvera.rhsdk.recreate.base.MiniBaseClient;
import com.zentelio.smarttask.base.ISmartCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Client for the guest login. One shared instance is kept per environment flag, rebuilt whenever
 * the flag changes.
 */
public class QuickLoginTaskClient extends MiniBaseClient {
    private final QuickLoginService service;
    private static boolean isTestEnv = false;

    private static class Holder {
        private static QuickLoginTaskClient INSTANCE;
    }

    private QuickLoginTaskClient(boolean isVerifyTest) {
        super(isVerifyTest);
        service = getService(QuickLoginService.class);
    }

    /**
     * For example, getInstance(false) followed by getInstance(true) builds two clients, and a
     * later getInstance(true) returns the second one as it is.
     */
    public static QuickLoginTaskClient getInstance(boolean isVerifyTest) {
        synchronized (Holder.class) {
            if (Holder.INSTANCE == null || isTestEnv != isVerifyTest) {
                isTestEnv = isVerifyTest;
                Holder.INSTANCE = new QuickLoginTaskClient(isVerifyTest);
            }
            return Holder.INSTANCE;
        }
    }

    public void quickLogin(String deviceUuid, ISmartCallback<LoginResponse> callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("deviceUuid", deviceUuid);
        executeRequest(service.quickLogin(fillHeaders(map), toRequestBody(map)), callback);
    }
}
