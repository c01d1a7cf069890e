/*
 * Sends the session calls for a user who is already logged in. Each method builds a one-entry map
 * holding the unified token, uses it as the JSON body and for the common headers, and enqueues the
 * MiniUserService call. The answer reaches the callback on the main thread. Call getInstance with
 * the current environment flag first, since a changed flag replaces the shared client.
 */
package com.lorvera.rhsdk.recreate.user;

import com.lorvera.rhsdk.recreate.base.MiniBaseClient;
import com.lorvera.rhsdk.recreate.base.MiniResponse;
import com.lorvera.rhsdk.recreate.bean.AntiAddictionData;
import com.lorvera.rhsdk.recreate.bean.RemainPlayTimeData;
import com.zentelio.smarttask.base.ISmartCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Client for the logged-in user's server calls, each sent with the user's unified token. One
 * shared instance is kept per environment flag, rebuilt whenever the flag changes.
 */
public class MiniUserTaskClient extends MiniBaseClient {
    private final MiniUserService service;
    /**
     * The flag the cached instance was built with, guarded by the lock on Holder.class.
     */
    private static boolean isTestEnv = false;

    private static class Holder {
        private static MiniUserTaskClient INSTANCE;
    }

    private MiniUserTaskClient(boolean isVerifyTest) {
        super(isVerifyTest);
        service = getService(MiniUserService.class);
    }

    public static MiniUserTaskClient getInstance(boolean isVerifyTest) {
        synchronized (Holder.class) {
            if (Holder.INSTANCE == null || isTestEnv != isVerifyTest) {
                isTestEnv = isVerifyTest;
                Holder.INSTANCE = new MiniUserTaskClient(isVerifyTest);
            }
            return Holder.INSTANCE;
        }
    }

    /**
     * A fresh map is built on each call, so concurrent requests never share one map.
     */
    private static Map<String, Object> tokenParams(String unifiedToken) {
        Map<String, Object> map = new HashMap<>();
        map.put("unifiedToken", unifiedToken);
        return map;
    }

    /**
     * Success only means the server accepted the logout. The data is Void, so callers look at the
     * code alone.
     */
    public void doLogout(String unifiedToken, ISmartCallback<MiniResponse<Void>> callback) {
        Map<String, Object> map = tokenParams(unifiedToken);
        executeRequest(service.logout(fillHeaders(map), toRequestBody(map)), callback);
    }

    /**
     * The AntiAddictionData reports real-name and adult status for the token's user.
     */
    public void antiAddiction(String unifiedToken, ISmartCallback<MiniResponse<AntiAddictionData>> callback) {
        Map<String, Object> map = tokenParams(unifiedToken);
        executeRequest(service.antiAddiction(fillHeaders(map), toRequestBody(map)), callback);
    }

    public void getRemainPlayTime(String unifiedToken, ISmartCallback<MiniResponse<RemainPlayTimeData>> callback) {
        Map<String, Object> map = tokenParams(unifiedToken);
        executeRequest(service.remainPlayTime(fillHeaders(map), toRequestBody(map)), callback);
    }
}
