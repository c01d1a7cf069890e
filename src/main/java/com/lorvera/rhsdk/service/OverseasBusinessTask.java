/*
 * Sends third-party sign-in requests for overseas accounts through one shared client instance.
 * getInstance builds that instance. It replaces the instance whenever the requested environment
 * flag differs from the one used last. The constructor gets the OverseasService proxy from the
 * base client. The public login methods build a JSON ticket from the access token and open id, and
 * thirdLogin puts it in a map under "ticket". It then fills headers from that map and sends it
 * through executeRequest, which passes the result to the callback.
 */
package com.lorvera.rhsdk.service;

import com.zentelio.smarttask.base.ISmartCallback;
import com.lorvera.rhsdk.recreate.base.MiniBaseClient;
import com.lorvera.rhsdk.recreate.base.MiniResponse;
import com.lorvera.rhsdk.verify.UToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OverseasBusinessTask extends MiniBaseClient {
    private final OverseasService service;
    private static boolean isTestEnv = false;

    private static class Holder {
        private static OverseasBusinessTask INSTANCE;
    }

    private OverseasBusinessTask(boolean isVerifyTest) {
        super(isVerifyTest);
        service =getService(OverseasService.class);
    }

    public static OverseasBusinessTask getInstance(boolean isVerifyTest) {
        // Checked again inside the lock so that two threads cannot both create an instance. A call
        // with the other flag value replaces the shared instance, and callers that already hold
        // the old one keep it.
        if (Holder.INSTANCE == null||OverseasBusinessTask.isTestEnv != isVerifyTest) {
            synchronized (Holder.class) {
                if (Holder.INSTANCE == null||OverseasBusinessTask.isTestEnv != isVerifyTest) {
                    OverseasBusinessTask.isTestEnv= isVerifyTest;
                    Holder.INSTANCE = new OverseasBusinessTask(isVerifyTest);
                }
            }
        }
        return Holder.INSTANCE;
    }

    /**
     * 海外第三方登录接口
     */
    private void thirdLogin(String ticket, ISmartCallback<MiniResponse<UToken>> callback) {
        // When no service proxy was obtained, nothing is sent and the callback is not called.
        if (null != service) {
            // The same map is used to fill the headers and to build the request body.
            final Map<String, Object> map = new HashMap<>();
            map.put("ticket", ticket);
            executeRequest(service.thirdLogin(fillHeaders(map), toRequestBody(map)), callback);
        }
    }

    /**
     * 构建VK第三方登录票据
     *
     * @param accessToken 第三方登录账号的token
     * @param openId 第三方登录账号的openid
     */

    private String wrapVKIDTicket(String accessToken,String openId){
        // Stays empty if building the JSON fails, so callers receive "" instead of a ticket.
        String json =  "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accessToken", accessToken);
            jsonObject.put("openId", openId);
            jsonObject.put("plat", "android");
            // 102 is the VKID channel; doThirdLogin parses this ticket and overwrites the value.
            jsonObject.put("categoryThirdChannelId", 102);//第三方id
            json = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 第三方登录VKID
     * @param accessToken vk返回token
     * @param openId vk返回openId
     * @param callback 回调方法
     */
    public void doVKIDLogin(String accessToken,String openId, ISmartCallback<MiniResponse<UToken>> callback) {
        thirdLogin(wrapVKIDTicket(accessToken,openId), callback);
    }

    /**
     * 第三方登录Facebook、Google：票据同VKID，第三方id Facebook 100，Google 101
     * @param loginType "FACEBOOK" 或 "GOOGLE"
     */
    public void doThirdLogin(String loginType, String accessToken, String openId, ISmartCallback<MiniResponse<UToken>> callback) {
        try {
            // Reuses the VK ticket so accessToken, openId and plat stay the same. If that ticket
            // came back empty, parsing "" throws and the error goes to callback.onFailed.
            JSONObject ticket = new JSONObject(wrapVKIDTicket(accessToken, openId));
            // Only the exact string "FACEBOOK" gives 100. Every other value, including "GOOGLE",
            // null or a lowercase "facebook", gives 101.
            ticket.put("categoryThirdChannelId", "FACEBOOK".equals(loginType) ? 100 : 101);
            thirdLogin(ticket.toString(), callback);
        } catch (JSONException e) {
            callback.onFailed(e);
        }
    }
}
