/*
 * Wraps the SDK's account calls behind one method per operation: phone and account login,
 * registration, verification codes, password reset, phone binding, logout, real-name check and
 * anti-addiction status. Each method fills the request the SDK expects, either a JSON string or a
 * parameter bean, and passes the caller's callback straight through. Where an area code is set, it
 * is always +86. logout and antiAddiction instead go through MiniUserTaskClient, using the unified
 * token of the SDK's current UToken, and adapt its ISmartCallback results to IMNWEventResponse.
 */
package com.zentelio.open.component.user.repository;

import com.zentelio.smarttask.base.ISmartCallback;
import com.lorvera.rhsdk.MNWSDK;
import com.lorvera.rhsdk.bean.BindOrNotVCodeBean;
import com.lorvera.rhsdk.bean.BindOrUnbindBean;
import com.lorvera.rhsdk.bean.CheckVCodeBean;
import com.lorvera.rhsdk.bean.IdentityInfo;
import com.lorvera.rhsdk.bean.ResetPWParams;
import com.lorvera.rhsdk.bean.VerCodeParams;
import com.lorvera.rhsdk.plugin.IMNWEventResponse;
import com.lorvera.rhsdk.plugin.MNWUser;
import com.lorvera.rhsdk.recreate.base.MiniResponse;
import com.lorvera.rhsdk.recreate.bean.AntiAddictionData;
import com.lorvera.rhsdk.recreate.user.MiniUserTaskClient;
import com.lorvera.rhsdk.verify.URealNameInfo;
import com.lorvera.rhsdk.verify.UToken;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRepository {

    /**
     * Declares JSONException because JSONObject.put is checked; phone and account login share
     * ownLogin and differ only in loginType and the fields sent.
     */
    public void phoneLogin(String phone, String code, IMNWEventResponse<UToken> callback) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginType", "OWN_PHONE");
        jsonObject.put("phone", phone);
        jsonObject.put("verifyCode", code);
        jsonObject.put("phoneAreaCode", "+86");
        MNWUser.getInstance().ownLogin(jsonObject.toString(), callback);
    }

    /**
     * The keys accountNum and passWord are sent exactly as spelled, with the password as given by
     * the caller.
     */
    public void accountLogin(String account, String password, IMNWEventResponse<UToken> callback) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginType", "OWN_ACCOUNT");
        jsonObject.put("accountNum", account);
        jsonObject.put("passWord", password);
        MNWUser.getInstance().ownLogin(jsonObject.toString(), callback);
    }

    public void register(String account, String password, IMNWEventResponse<UToken> callback) {
        MNWSDK.getInstance().registerAccount(account, password, callback);
    }

    public void sendPhoneRegOrLoginVCode(String phoneNum, IMNWEventResponse<String> callback) {
        VerCodeParams vCodeParams = new VerCodeParams();
        vCodeParams.setAccountNum(phoneNum);
        vCodeParams.setPhoneAreaCode("+86");
        // Same SDK call as the reset code request, but with the phone register/login type and the
        // +86 area code.
        vCodeParams.setVerCodeType(VerCodeParams.verCodeType.phone_getVerCode);

        MNWSDK.getInstance().getVerificationCode(vCodeParams, callback);
    }

    /**
     * target goes into accountNum with no area code, so it may be any account identifier the SDK
     * accepts; the verify way is set to 1.
     */
    public void sendPwdResetVCode(String target, IMNWEventResponse<String> callback) {
        VerCodeParams vCodeParams = new VerCodeParams();
        vCodeParams.setAccountNum(target);
        vCodeParams.setVerCodeType(VerCodeParams.verCodeType.resetPassword_getVerCode);
        vCodeParams.setVerifyWay(1);

        MNWSDK.getInstance().getVerificationCode(vCodeParams, callback);
    }

    /**
     * Checks a reset code with check type "reset"; resetPassword below takes the code again along
     * with the new password.
     */
    public void verifyForgotPasswordCode(String account, String vcode, IMNWEventResponse<String> callback) {
        CheckVCodeBean checkVCodeBean = new CheckVCodeBean();
        checkVCodeBean.setAccountNum(account);
        checkVCodeBean.setVerifyCode(vcode);
        checkVCodeBean.setCheckType("reset");

        MNWSDK.getInstance().checkVerifyCode(checkVCodeBean, callback);
    }

    public void resetPassword(String account, String newPwd, String vcode, IMNWEventResponse<String> callback) {
        ResetPWParams resetPWParams = new ResetPWParams();
        resetPWParams.setAccountNum(account);
        resetPWParams.setNewPassword(newPwd);
        resetPWParams.setVerifyCode(vcode);
        MNWSDK.getInstance().resetPassword(resetPWParams, callback);
    }

    /**
     * Requesting a bind code needs the logged-in user's unified token besides the phone number.
     */
    public void sendBindPhoneVCode(String token, String phone, IMNWEventResponse<String> callback) {
        BindOrNotVCodeBean bindOrNotVCodeBean = new BindOrNotVCodeBean();
        bindOrNotVCodeBean.setUnifiedToken(token);
        bindOrNotVCodeBean.setPhoneAreaCode("+86");
        bindOrNotVCodeBean.setPhone(phone);
        bindOrNotVCodeBean.setBindOrNotVCodeType(BindOrNotVCodeBean.operateType.get_bind_phone_vcode);
        MNWSDK.getInstance().getBindAccountVercode(bindOrNotVCodeBean, callback);
    }

    /**
     * Binding sends only the token and the code, not the phone number; the code ties the request
     * to the number used when it was requested.
     */
    public void bindPhone(String token, String vcode, IMNWEventResponse<String> callback) {
        BindOrUnbindBean bindOrUnbindBean = new BindOrUnbindBean();
        bindOrUnbindBean.setBindOrUnbindType(BindOrUnbindBean.operateType.bind_phone);
        bindOrUnbindBean.setUnifiedToken(token);
        bindOrUnbindBean.setvCode(vcode);
        MNWSDK.getInstance().BindOrUnbindAccount(bindOrUnbindBean, callback);
    }

    /**
     * The token is read from the SDK at call time, so a UToken must already be held; failures are
     * reported as code 9 with the throwable's message, and a null callback drops the result.
     */
    public void logout(IMNWEventResponse<MiniResponse<Void>> callback) {
        MiniUserTaskClient.getInstance(MNWSDK.getInstance().isIsTest())
                .doLogout(MNWSDK.getInstance().getUToken().getUnifiedToken(), new ISmartCallback<MiniResponse<Void>>() {
                    @Override
                    public void onSucceed(MiniResponse<Void> result) {
                        if (callback != null) {
                            callback.onSucceed(result);
                        }
                    }

                    @Override
                    public void onFailed(Throwable error) {
                        if (callback != null) {
                            callback.onFailed(9, error.getMessage());
                        }
                    }
                });
    }

    /**
     * Passes the user id, name and ID card number unchanged to the SDK's identity check.
     */
    public void realName(String userId, String idName, String idCard, IMNWEventResponse<URealNameInfo> callback) {
        IdentityInfo identityInfo = new IdentityInfo();
        identityInfo.setUserId(userId);
        identityInfo.setIdName(idName);
        identityInfo.setIdCard(idCard);
        MNWSDK.getInstance().authenticateID(identityInfo, callback);
    }

    /**
     * Uses the same token lookup as logout, but failures are reported with code 29 so callers can
     * tell the two apart.
     */
    public void antiAddiction(IMNWEventResponse<MiniResponse<AntiAddictionData>> callback) {
        MiniUserTaskClient.getInstance(MNWSDK.getInstance().isIsTest())
                .antiAddiction(MNWSDK.getInstance().getUToken().getUnifiedToken(), new ISmartCallback<MiniResponse<AntiAddictionData>>() {
                    @Override
                    public void onSucceed(MiniResponse<AntiAddictionData> result) {
                        if (callback != null) {
                            callback.onSucceed(result);
                        }
                    }

                    @Override
                    public void onFailed(Throwable error) {
                        if (callback != null) {
                            callback.onFailed(29, error.getMessage());
                        }
                    }
                });
    }
}
