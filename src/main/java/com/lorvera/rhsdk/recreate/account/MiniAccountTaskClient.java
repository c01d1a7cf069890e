/*
 * Turns request objects into account server calls. Each method flattens its argument into a map: a
 * bean goes through a JSON round trip, and shanYanLogin wraps its single token. The map feeds the
 * common headers and becomes the JSON body, and the matching MiniAccountService call is enqueued.
 * Answers reach the callback on the main thread, usually an AccountCallback that checks the code.
 * Call getInstance with the current environment flag before each use, because a changed flag
 * replaces the shared client.
 */
package com.lorvera.rhsdk.recreate.account;

import com.lorvera.rhsdk.recreate.base.MiniBaseClient;
import com.lorvera.rhsdk.recreate.base.MiniResponse;
import com.lorvera.rhsdk.verify.URealNameInfo;
import com.lorvera.rhsdk.verify.UToken;
import com.zentelio.open.login.util.WrapJson;
import com.zentelio.smarttask.base.ISmartCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Client for the account API: register, own login, verification codes, password reset, phone
 * binding and real-name verification. Each request bean is sent as its JSON fields. One shared
 * instance is kept per environment flag, rebuilt whenever the flag changes.
 */
public class MiniAccountTaskClient extends MiniBaseClient {
    /**
     * The Retrofit proxy is made once per client from the base URL chosen at construction, so a
     * client never switches servers.
     */
    private final MiniAccountService service;
    /**
     * The flag the current INSTANCE was built with. It is read and written only while holding the
     * lock on Holder.class.
     */
    private static boolean isTestEnv = false;

    private static class Holder {
        private static MiniAccountTaskClient INSTANCE;
    }

    private MiniAccountTaskClient(boolean isVerifyTest) {
        super(isVerifyTest);
        service = getService(MiniAccountService.class);
    }

    public static MiniAccountTaskClient getInstance(boolean isVerifyTest) {
        synchronized (Holder.class) {
            if (Holder.INSTANCE == null || isTestEnv != isVerifyTest) {
                isTestEnv = isVerifyTest;
                Holder.INSTANCE = new MiniAccountTaskClient(isVerifyTest);
            }
            return Holder.INSTANCE;
        }
    }

    /**
     * The bean is serialised to JSON and parsed back, so any object comes out as a map of its JSON
     * fields. That includes the Map that MNWUser.ownLogin has already parsed from its JSON
     * argument.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> params(Object bean) {
        return WrapJson.jsonToObject(WrapJson.toJSONString(bean), Map.class);
    }

    public void register(Object bean, ISmartCallback<MiniResponse<UToken>> callback) {
        Map<String, Object> map = params(bean);
        executeRequest(service.register(fillHeaders(map), toRequestBody(map)), callback);
    }

    public void ownLogin(Object bean, ISmartCallback<MiniResponse<UToken>> callback) {
        Map<String, Object> map = params(bean);
        executeRequest(service.ownLogin(fillHeaders(map), toRequestBody(map)), callback);
    }

    /**
     * Unlike the other calls, the body carries no bean, only the carrier token under the key
     * "token".
     */
    public void shanYanLogin(String token, ISmartCallback<MiniResponse<UToken>> callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        executeRequest(service.shanYanLogin(fillHeaders(map), toRequestBody(map)), callback);
    }

    public void getVerCode(Object bean, ISmartCallback<MiniResponse<String>> callback) {
        Map<String, Object> map = params(bean);
        executeRequest(service.getVerCode(fillHeaders(map), toRequestBody(map)), callback);
    }

    public void checkVerCode(Object bean, ISmartCallback<MiniResponse<String>> callback) {
        Map<String, Object> map = params(bean);
        executeRequest(service.checkVerCode(fillHeaders(map), toRequestBody(map)), callback);
    }

    public void resetPassword(Object bean, ISmartCallback<MiniResponse<String>> callback) {
        Map<String, Object> map = params(bean);
        executeRequest(service.resetPassword(fillHeaders(map), toRequestBody(map)), callback);
    }

    public void getBindVerCode(Object bean, ISmartCallback<MiniResponse<String>> callback) {
        Map<String, Object> map = params(bean);
        executeRequest(service.getBindVerCode(fillHeaders(map), toRequestBody(map)), callback);
    }

    public void bindOrUnbind(Object bean, ISmartCallback<MiniResponse<String>> callback) {
        Map<String, Object> map = params(bean);
        executeRequest(service.bindOrUnbind(fillHeaders(map), toRequestBody(map)), callback);
    }

    /**
     * Same map-and-send pattern as the others; only the data type differs, a URealNameInfo.
     */
    public void realName(Object bean, ISmartCallback<MiniResponse<URealNameInfo>> callback) {
        Map<String, Object> map = params(bean);
        executeRequest(service.realName(fillHeaders(map), toRequestBody(map)), callback);
    }
}
