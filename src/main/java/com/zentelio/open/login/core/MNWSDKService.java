/*
 * Bridges requests from Unity to MNWSDK and its plugins. Each method tagged with @RequestFun
 * handles one protocol key: it reads JSON parameters from the CallInfo request, calls the SDK, and
 * replies through doWrapResponse, which fills the response and passes the CallInfo to
 * MiniLoginUnityConnector.doUnityCall. The singleton holds one init flag and several pending
 * CallInfo slots for init, login, logout, pay and share. The listener registered in init answers
 * those slots later, through onAuthResult or through handleResultCallback by result code. Many
 * handlers switch to the main thread with runOnMainThread before calling the SDK, and ad requests
 * are handed to a MiniAdService instance.
 */
package com.zentelio.open.login.core;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zentelio.open.component.floating.FloatingWindowManager;
import com.zentelio.open.component.login.LoginDialog;
import com.zentelio.open.login.api.MiniLoginUnityConnector;
import com.zentelio.open.login.module.CallInfo;
import com.zentelio.open.login.module.RequestFun;
import com.zentelio.open.login.shanyan.ShanYanController;
import com.zentelio.open.login.util.DataStoreSecurityUtil;
import com.zentelio.open.login.util.WrapJson;
import com.zentelio.open.login.web.browser.BaseBrowserActivity;
import com.zentelio.open.login.web.tbs.TbsWrapSdk;
import com.zentelio.smarttask.base.ISmartCallback;
import com.lorvera.rhsdk.CustomListener;
import com.lorvera.rhsdk.IMNWActivitySDKListener;
import com.lorvera.rhsdk.MNWLogger;
import com.lorvera.rhsdk.MNWPayParams;
import com.lorvera.rhsdk.MNWSDK;
import com.lorvera.rhsdk.MNWShareParams;
import com.lorvera.rhsdk.SDKTools;
import com.lorvera.rhsdk.UserExtraData;
import com.lorvera.rhsdk.bean.BindOrNotVCodeBean;
import com.lorvera.rhsdk.bean.BindOrUnbindBean;
import com.lorvera.rhsdk.bean.IdentityInfo;
import com.lorvera.rhsdk.bean.ResetPWParams;
import com.lorvera.rhsdk.bean.VerCodeParams;
import com.lorvera.rhsdk.plugin.IMNWEventResponse;
import com.lorvera.rhsdk.plugin.MNWPay;
import com.lorvera.rhsdk.plugin.MNWShare;
import com.lorvera.rhsdk.plugin.MNWUser;
import com.lorvera.rhsdk.recreate.base.MiniResponse;
import com.lorvera.rhsdk.recreate.bean.RemainPlayTimeData;
import com.lorvera.rhsdk.recreate.user.MiniUserTaskClient;
import com.lorvera.rhsdk.verify.URealNameInfo;
import com.lorvera.rhsdk.verify.UToken;
import com.lorvera.shanyan.listener.JInitListener;
import com.mnw.oaid.IOAIDCallback;
import com.mnw.oaid.OaidParam;
import com.mnw.oaid.OaidSDK;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class MNWSDKService {
    private static final String LOG_TAG = "MiniLogin";
    /**
     * Becomes true on the first kMNWInit through compareAndSet. That happens before the SDK setup
     * runs, so the flag stays true even if the setup throws. checkInit reads it, so handlers that
     * call checkInit reply -1 until init has been attempted.
     */
    private AtomicBoolean hasInit = new AtomicBoolean(false);
    /**
     * The CallInfo of the kMNWInit request. Result code 1 replies on it with code 0. It is
     * assigned only in init and never cleared, so any later code 1 result replies on it again.
     */
    private CallInfo mInitInfo;
    /**
     * The pending login request. init sets it first, and later the channel, third-party and
     * ShanYan logins replace it. onAuthResult replies on it with the serialized UToken and leaves
     * it set. Result code 5 replies with the failure and clears it. A newer login overwrites the
     * slot, so only the latest caller is answered.
     */
    private CallInfo mLoginCallInfo;
    /**
     * Set by KMNWLogout on the main thread just before MNWUser.logout. Result codes 8 and 9 reply
     * on it and clear it.
     */
    private CallInfo mLogoutCallInfo; //登出
    /**
     * Set by kMNWUnionPay after the params parse and just before MNWPay.pay. Result codes 10 and
     * 11 reply on it and clear it.
     */
    private CallInfo mUnionPayCallInfo; //联运支付
    /**
     * Set by kMNWShare before its params are parsed. Result codes 23 and 24 reply on it and clear
     * it.
     */
    private CallInfo mShareCallInfo; //分享
    /**
     * Handles all ad work. The three ad handlers below only forward their CallInfo to it and check
     * nothing here.
     */
    private MiniAdService adService = new MiniAdService();

    /**
     * Holder idiom: the JVM initializes Holder, and so creates INSTANCE, only on the first
     * getInstance call. Class initialization runs once, so every caller gets the same object
     * without explicit locking.
     */
    private static class Holder {
        private static final MNWSDKService INSTANCE = new MNWSDKService();
    }

    /**
     * Private, so Holder.INSTANCE stays the only instance and every handler shares the same flag
     * and slots.
     */
    private MNWSDKService (){}

    public static MNWSDKService getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Forwards the request unchanged to adService. This class sends no reply of its own for ad
     * keys.
     */
    @RequestFun("kMNWAdInit")
    void initAd(CallInfo callInfo) {
        adService.initAdImpl(callInfo);
    }

    @RequestFun("kMNWShowRewardAd")
    void showRewardAd(CallInfo callInfo) {
        adService.showRewardAdImpl(callInfo);
    }

    @RequestFun("kMNAdUpdatePersonalize")
    void updateUserPersonalize(CallInfo callInfo) {
        adService.updateUserPersonalize(callInfo);
    }

    /**
     * Only the first call wins compareAndSet(false, true). Every later call gets code -2 and
     * changes nothing, even when the first attempt threw partway.
     */
    @RequestFun("kMNWInit")
    void init(CallInfo callInfo) {
        if (!hasInit.compareAndSet(false, true)) {
            doWrapResponse(callInfo, -2, "please don't call kMNWInit protocol repeat", "");
            return;
        }
        try {
            MNWSDK.getInstance().setPolicyGrantResult(true);
            // The listener is registered, and the slots are set, before doInit runs. A code 1
            // result produced by SDK init therefore finds both the listener and mInitInfo in
            // place.
            MNWSDK.getInstance().setSDKListener(new IMNWActivitySDKListener() {
                @Override
                public void onLoginResult(String info) {

                }

                // The success path for every login that parks its CallInfo in mLoginCallInfo. The
                // token is serialized with WrapJson and sent as the result with code 0.
                @Override
                public void onAuthResult(UToken uToken) {
                    Log.i(LOG_TAG, "onAuthResult|uToken:" + uToken);
                    doWrapResponse(mLoginCallInfo, 0, "", WrapJson.toJSONString(uToken));
                }

                @Override
                public void onSwitchAccount() {

                }

                @Override
                public void onSwitchAccount(String s) {

                }

                // A logout started by the SDK is reported on a CallInfo built by
                // UnityEventHelper.deriveChannelLogoutInfo, not on mLogoutCallInfo. Unity hears
                // about it even when no KMNWLogout is pending.
                @Override
                public void onLogout() {
                    Log.i(LOG_TAG, "onLogout");
                    doWrapResponse(UnityEventHelper.deriveChannelLogoutInfo(), 0, "", "");
                }

                @Override
                public void onRealNameResult(URealNameInfo uRealNameInfo) {

                }

                // Confirming quit ends the whole process with exit status 0.
                @Override
                public void onSureQuitResult() {
                    System.exit(0);
                }

                @Override
                public void onCancelQuitResult() {

                }

                @Override
                public void onResult(int code, String msg) {
                    // Every numeric SDK result goes through the code switch below.
                    handleResultCallback(code, msg);
                }
            });
            // Both slots start as the init CallInfo. A login success reported before any login
            // request therefore replies on the init call.
            this.mInitInfo = callInfo;
            this.mLoginCallInfo = callInfo;
            doInit();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            // Runs whether or not setup threw, and passes whatever mInitInfo holds at that moment
            // to UnityEventHelper.setCacheGON.
            UnityEventHelper.setCacheGON(mInitInfo);
        }
    }

    /**
     * The main SDK is always initialized. OAID fetch and Tbs init run only when isOverseasAuth
     * returns false. initRHSDK and initTbs post their work to the main thread, while initOAID
     * calls fetchOaid directly on the calling thread.
     */
    private void doInit() {
        initRHSDK();
        if (!MNWSDK.getInstance().isOverseasAuth()) {
            initOAID();
            initTbs();
        }
    }

    /**
     * Routes each SDK result code to the CallInfo it belongs to. Codes the logs mark as success
     * are sent as 0, and failure codes pass through unchanged. For example, pay result 10 reaches
     * Unity as code 0, while pay result 11 arrives as 11 with the SDK message. The login, share,
     * logout and pay slots are cleared after one reply, so a repeated result for the same request
     * stops at the null check. Codes not listed here are ignored.
     */
    private void handleResultCallback(int code, String msg) {
        switch (code) {
            // Init finished: reply 0 on the init call. mInitInfo is kept, not cleared.
            case 1:
                if (mInitInfo != null) {
                    doWrapResponse(mInitInfo, 0, msg, "");
                }
                break;
            // Login failure. Login success does not come through here; it arrives through
            // onAuthResult.
            case 5:
                Log.e(LOG_TAG, "result info:登录失败:" + msg);
                if (mLoginCallInfo != null) {
                    doWrapResponse(mLoginCallInfo, code, msg, "");
                    mLoginCallInfo = null;
                }
                break;
            case 23:
                Log.d(LOG_TAG, "分享成功");
                if (mShareCallInfo != null) {
                    doWrapResponse(mShareCallInfo, 0, msg, "");
                    mShareCallInfo = null;
                }
                break;
            case 24:
                Log.e(LOG_TAG, "result info:分享失败:" + msg);
                if (mShareCallInfo != null) {
                    doWrapResponse(mShareCallInfo, code, msg, "");
                    mShareCallInfo = null;
                }
                break;
            case 8:
                Log.d(LOG_TAG, "result info:登出成功:" + msg);
                if (mLogoutCallInfo != null) {
                    doWrapResponse(mLogoutCallInfo, 0, msg, "");
                    mLogoutCallInfo = null;
                }
                break;
            case 9:
                Log.d(LOG_TAG, "result info:登出失败:" + msg);
                if (mLogoutCallInfo != null) {
                    doWrapResponse(mLogoutCallInfo, code, msg, "");
                    mLogoutCallInfo = null;
                }
                break;
            case 10:
                Log.d(LOG_TAG, "result info:支付成功:" + msg);
                if (mUnionPayCallInfo != null) {
                    doWrapResponse(mUnionPayCallInfo, 0, msg, "");
                    mUnionPayCallInfo = null;
                }
                break;
            case 11:
                Log.e(LOG_TAG, "result info:支付失败:" + msg);
                if (mUnionPayCallInfo != null) {
                    doWrapResponse(mUnionPayCallInfo, code, msg, "");
                    mUnionPayCallInfo = null;
                }
                break;
            // Screenshot codes need no slot, because UnityEventHelper builds a fresh CallInfo for
            // each. On success the SDK message travels in the result field. The failure case below
            // puts it in the message field instead.
            case 76:
                Log.d(LOG_TAG, "截屏成功");
                doWrapResponse(UnityEventHelper.deriveScreenShotInfo(), 0, "", msg);
                break;
            case 77:
                Log.e(LOG_TAG, "result info:截屏失败:" + msg);
                doWrapResponse(UnityEventHelper.deriveScreenShotInfo(), code, msg, "");
                break;
            case 78:
                Log.d(LOG_TAG, "截屏事件通知");
                doWrapResponse(UnityEventHelper.deriveScreenShotEvent(), 0, "", "");
                break;
            default:
        }
    }

    /**
     * Fetches the OAID with the application object and forwards the value to MNWSDK.setMsaOaid
     * when the callback fires. Any throwable raised while starting the fetch is printed and
     * swallowed, so the rest of doInit still runs.
     */
    private void initOAID() {
        try {
            OaidSDK.getInstance().fetchOaid(
                    UnityPlayer.currentActivity.getApplication(),
                    new IOAIDCallback() {
                        @Override
                        public void onOaidResult(OaidParam oaidParam, String message) {
                            Log.d("Oaidsdk","onOaidResult --> oaidParam:" + oaidParam.toString() + ", msg : " + message);
                            MNWSDK.getInstance().setMsaOaid(oaidParam.getOaid());
                        }
                    }
            );
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Posts MNWSDK.init and then onCreate to the main thread. Both use the activity that
     * UnityPlayer holds when the runnable runs, not the one current when it was posted.
     */
    private void initRHSDK() {
        Log.d("OaidSDK", "initRHSDK");
        MNWSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                MNWSDK.getInstance().init(UnityPlayer.currentActivity);
                MNWSDK.getInstance().onCreate();
            }
        });
    }

    /**
     * Posts Tbs initialization to the main thread with the application context of the current
     * activity.
     */
    private void initTbs() {
        MNWSDK.getInstance().runOnMainThread(
                () -> TbsWrapSdk.init(UnityPlayer.currentActivity.getApplicationContext())
        );
    }

    /**
     * Dispatches on codeType to one of four verification-code requests, and each replies on the
     * same CallInfo. On success it sends code 0 with the SDK result in the message field; on
     * failure, the SDK error code and message. areaCode and codeType are required for every type.
     * When either is missing, JSONException is printed and no reply is sent. An unknown codeType
     * also sends no reply.
     */
    @RequestFun("kMNWGetVerifyCode")
    void getMobileVerifyCode(CallInfo callInfo) {
        Log.i(LOG_TAG, "getMobileVerifyCode|callInfo:" + callInfo);
        if (!checkInit(callInfo)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(callInfo.getRequest().getParam());
            String areaCode = jsonObject.getString("areaCode");
            int verCodeType = jsonObject.getInt("codeType");
            switch (verCodeType) {
                case VerCodeParams.verCodeType.phone_getVerCode:
                    String mobile = jsonObject.getString("mobile");
                    VerCodeParams verCodeParams = new VerCodeParams();
                    verCodeParams.setAccountNum(mobile);
                    verCodeParams.setPhoneAreaCode(areaCode);
                    verCodeParams.setVerCodeType(VerCodeParams.verCodeType.phone_getVerCode);
                    MNWSDK.getInstance().getVerificationCode(verCodeParams, new IMNWEventResponse<String>() {
                        @Override
                        public void onSucceed(String result) {
                            doWrapResponse(callInfo, 0, result, "");
                        }

                        @Override
                        public void onFailed(int errorCode, String errorMsg) {
                            doWrapResponse(callInfo, errorCode, errorMsg, "");
                        }
                    });
                    break;
                // Bind code: mobile is required, but unifiedToken is read with optString, which
                // gives an empty string when the key is absent.
                case BindOrNotVCodeBean.operateType.get_bind_phone_vcode:
                    BindOrNotVCodeBean bindOrNotVCodeBean = new BindOrNotVCodeBean();
                    String unifiedToken = jsonObject.optString("unifiedToken");
                    String phone = jsonObject.getString("mobile");
                    bindOrNotVCodeBean.setUnifiedToken(unifiedToken);
                    bindOrNotVCodeBean.setPhoneAreaCode(areaCode);
                    bindOrNotVCodeBean.setPhone(phone);
                    bindOrNotVCodeBean.setBindOrNotVCodeType(BindOrNotVCodeBean.operateType.get_bind_phone_vcode);
                    MNWSDK.getInstance().getBindAccountVercode(bindOrNotVCodeBean, new IMNWEventResponse() {
                        @Override
                        public void onSucceed(Object result) {
                            doWrapResponse(callInfo, 0, result.toString(), "");
                        }

                        @Override
                        public void onFailed(int errorCode, String errorMsg) {
                            doWrapResponse(callInfo, errorCode, errorMsg, "");
                        }
                    });
                    break;
                // Unbinding sends only the token, area code and type; no phone number is read.
                case BindOrNotVCodeBean.operateType.get_unbind_phone_vcode:
                    //解绑手机时，需要用到解绑手机验证码
                    BindOrNotVCodeBean unbindVCodeBean = new BindOrNotVCodeBean();
                    String unbindUnifiedToken = jsonObject.optString("unifiedToken");
                    unbindVCodeBean.setUnifiedToken(unbindUnifiedToken);
                    unbindVCodeBean.setPhoneAreaCode(areaCode);
                    unbindVCodeBean.setBindOrNotVCodeType(BindOrNotVCodeBean.operateType.get_unbind_phone_vcode);
                    MNWSDK.getInstance().getBindAccountVercode(unbindVCodeBean, new IMNWEventResponse() {
                        @Override
                        public void onSucceed(Object result) {
                            doWrapResponse(callInfo, 0, result.toString(), "");
                        }

                        @Override
                        public void onFailed(int errorCode, String errorMsg) {
                            doWrapResponse(callInfo, errorCode, errorMsg, "");
                        }
                    });
                    break;
                // loginStatus picks the identity sent. 0, which is also what optInt returns when
                // the key is absent, sends username as the account number. 1 sends the unified
                // token. Any other value sends neither.
                case VerCodeParams.verCodeType.resetPassword_getVerCode:
                    //重置密码时，需要用到重置密码验证码
                    String username = jsonObject.optString("username");
                    int loginStatus = jsonObject.optInt("loginStatus");
                    String resetUnifiedToken = jsonObject.optString("unifiedToken");
                    //重置密码验证码
                    VerCodeParams resetVerCodeParams = new VerCodeParams();
                    if (loginStatus == 0) {
                        resetVerCodeParams.setAccountNum(username);
                    } else if (loginStatus == 1) {
                        resetVerCodeParams.setUnifiedToken(resetUnifiedToken);
                    }
                    resetVerCodeParams.setPhoneAreaCode(areaCode);
                    resetVerCodeParams.setVerCodeType(VerCodeParams.verCodeType.resetPassword_getVerCode);
                    MNWSDK.getInstance().getVerificationCode(resetVerCodeParams, new IMNWEventResponse<String>() {
                        @Override
                        public void onSucceed(String result) {
                            doWrapResponse(callInfo, 0, result, "");
                        }

                        @Override
                        public void onFailed(int errorCode, String errorMsg) {
                            doWrapResponse(callInfo, errorCode, errorMsg, "");
                        }
                    });
                    break;
                default:
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an OWN_PHONE login JSON and passes it to MNWUser.ownLogin. The keys are renamed on
     * the way: mobile becomes phone and areaCode becomes phoneAreaCode. Unlike the channel logins,
     * the reply comes straight from this callback, not through mLoginCallInfo. On success the
     * result is serialized with WrapJson.
     */
    @RequestFun("kMNWMobileLogin")
    void mobileLogin(CallInfo callInfo) {
        Log.i(LOG_TAG, "mobileLogin|callInfo:" + callInfo);
        if (!checkInit(callInfo)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(callInfo.getRequest().getParam());
            String mobile = jsonObject.getString("mobile");
            String phoneAreaCode = jsonObject.getString("areaCode");
            String verifyCode = jsonObject.getString("verifyCode");
            JSONObject loginInfo = new JSONObject();
            loginInfo.put("loginType", "OWN_PHONE");
            loginInfo.put("phone", mobile);
            loginInfo.put("verifyCode", verifyCode);
            loginInfo.put("phoneAreaCode", phoneAreaCode);
            MNWUser.getInstance().ownLogin(loginInfo.toString(), new IMNWEventResponse() {
                @Override
                public void onSucceed(Object result) {
                    doWrapResponse(callInfo, 0, "", WrapJson.toJSONString(result));
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    doWrapResponse(callInfo, errorCode, errorMsg, "");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers with account and pwd. Both are required, so a missing one only prints the
     * exception. On success the UToken is serialized into result with code 0.
     */
    @RequestFun("kMNWAccountRegister")
    void accountRegister(CallInfo callInfo) {
        Log.i(LOG_TAG, "accountRegister|callInfo:" + callInfo);
        if (!checkInit(callInfo)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(callInfo.getRequest().getParam());
            String account = jsonObject.getString("account");
            String pwd = jsonObject.getString("pwd");
            MNWSDK.getInstance().registerAccount(account, pwd, new IMNWEventResponse<UToken>() {
                @Override
                public void onSucceed(UToken result) {
                    doWrapResponse(callInfo, 0, "", WrapJson.toJSONString(result));
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    doWrapResponse(callInfo, errorCode, errorMsg, "");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as mobileLogin, but with loginType OWN_ACCOUNT. account and pwd are sent as
     * accountNum and passWord.
     */
    @RequestFun("kMNWAccountLogin")
    void accountLogin(CallInfo callInfo) {
        Log.i(LOG_TAG, "accountLogin|callInfo:" + callInfo);
        if (!checkInit(callInfo)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(callInfo.getRequest().getParam());
            String account = jsonObject.getString("account");
            String pwd = jsonObject.getString("pwd");
            JSONObject loginInfo = new JSONObject();
            loginInfo.put("loginType", "OWN_ACCOUNT");
            loginInfo.put("accountNum", account);
            loginInfo.put("passWord", pwd);
            MNWUser.getInstance().ownLogin(loginInfo.toString(), new IMNWEventResponse() {
                @Override
                public void onSucceed(Object result) {
                    doWrapResponse(callInfo, 0, "", WrapJson.toJSONString(result));
                }

                @Override
                public void onFailed(int code, String errorMsg) {
                    doWrapResponse(callInfo, code, errorMsg, "");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * unifiedToken, verifyCode and operateType are all required. operateType is passed through as
     * given, as the bind-or-unbind type. On success, result.toString() of the SDK value becomes
     * the message, with code 0.
     */
    @RequestFun("kMNWBindOperate")
    void bindMobile(CallInfo callInfo) {
        Log.i(LOG_TAG, "bindMobile|callInfo:" + callInfo);
        if (!checkInit(callInfo)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(callInfo.getRequest().getParam());
            String unifiedToken = jsonObject.getString("unifiedToken");
            String verifyCode = jsonObject.getString("verifyCode");
            int operateType = jsonObject.getInt("operateType");
            BindOrUnbindBean bindOrUnbindBean = new BindOrUnbindBean();
            bindOrUnbindBean.setBindOrUnbindType(operateType);
            bindOrUnbindBean.setUnifiedToken(unifiedToken);
            bindOrUnbindBean.setvCode(verifyCode);
            MNWSDK.getInstance().BindOrUnbindAccount(bindOrUnbindBean, new IMNWEventResponse() {
                @Override
                public void onSucceed(Object result) {
                    doWrapResponse(callInfo, 0, result.toString(), "");
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    doWrapResponse(callInfo, errorCode, errorMsg, "");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * userId fills the account number field. userId, pwd and verifyCode are all required, so a
     * missing key sends no reply. On success the SDK string is sent as the message.
     */
    @RequestFun("kMNWResetPwd")
    void resetPwd(CallInfo callInfo) {
        Log.i(LOG_TAG, "resetPwd|callInfo:" + callInfo);
        if (!checkInit(callInfo)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(callInfo.getRequest().getParam());
            String userId = jsonObject.getString("userId");
            String pwd = jsonObject.getString("pwd");
            //重置密码验证码
            String verificationCode = jsonObject.getString("verifyCode");
            ResetPWParams resetPWparams = new ResetPWParams();
            resetPWparams.setAccountNum(userId);
            resetPWparams.setNewPassword(pwd);
            resetPWparams.setVerifyCode(verificationCode);
            MNWSDK.getInstance().resetPassword(resetPWparams, new IMNWEventResponse<String>() {
                @Override
                public void onSucceed(String result) {
                    doWrapResponse(callInfo, 0, result, "");
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    doWrapResponse(callInfo, errorCode, errorMsg, "");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The slot is assigned inside the main-thread runnable just before login starts. The answer
     * comes later, through onAuthResult or through result code 5.
     */
    @RequestFun("kMNWChannelLogin")
    void channelLogin(CallInfo callInfo) {
        Log.i(LOG_TAG, "channelLogin|callInfo:" + callInfo);
        if (!checkInit(callInfo)) {
            return;
        }
        try {
            MNWSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    mLoginCallInfo = callInfo;
                    MNWUser.getInstance().login();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the loginType strings "1" to "6" to SDK login type names. For example, "5" becomes
     * {"loginType":"OVERSEAS_TOURISTS"}. Any other string leaves params empty, so login receives
     * "{}". If loginType is missing, getString throws before the slot is set; the inner catch
     * prints the error and no login starts.
     */
    @RequestFun("kMNWChannelLoginType")
    void channelLoginType(CallInfo callInfo) {
        Log.i(LOG_TAG, "channelLoginType|callInfo:" + callInfo);
        if (!checkInit(callInfo)) {
            return;
        }
        try {
            MNWSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(callInfo.getRequest().getParam());
                        JSONObject params = new JSONObject();
                        String channel = jsonObject.getString("loginType");
                        switch (channel) {
                            case "1": //微信
                                params.put("loginType", "YSDK_WEIXIN");
                                break;
                            case "2": //QQ
                                params.put("loginType", "YSDK_QQ");
                                break;
                            case "3":
                                params.put("loginType", "FACEBOOK");
                                break;
                            case "4":
                                params.put("loginType", "GOOGLE");
                                break;
                            case "5":
                                params.put("loginType", "OVERSEAS_TOURISTS");
                                break;
                            case "6":
                                params.put("loginType", "VKID");
                                break;
                            default:
                        }
                        mLoginCallInfo = callInfo;
                        MNWUser.getInstance().login(params.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the raw request parameter string unchanged to MNWUser.login. The result comes back
     * through mLoginCallInfo.
     */
    @RequestFun("kMNWThirdPlatformLogin")
    void thirdLogin(CallInfo callInfo) {
        Log.i(LOG_TAG, "thirdLogin|callInfo:" + callInfo);
        if (!checkInit(callInfo)) {
            return;
        }
        try {
            MNWSDK.getInstance().runOnMainThread(() -> {
                try {
                    mLoginCallInfo = callInfo;
                    MNWUser.getInstance().login(callInfo.getRequest().getParam());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deserializes the whole param into UserExtraData on the main thread and submits it. Nothing
     * is sent back to Unity on success or on failure.
     */
    @RequestFun("KMNWSendRoleData")
    void sendRoleData(CallInfo callInfo) {
        Log.i(LOG_TAG, "sendRoleData|callInfo:" + callInfo);
        if (!checkInit(callInfo)) {
            return;
        }
        MNWSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UserExtraData userData = WrapJson.jsonToObject(callInfo.getRequest().getParam(), UserExtraData.class);
                    Log.i(LOG_TAG, "sendRoleData|payParams:" + userData.toString());
                    MNWUser.getInstance().submitExtraData(userData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Has no init check. Replies {"channel": n}, where n is the package channel number read from
     * MNWSDK.
     */
    @RequestFun("kMNWFetchChannel")
    void fetchChannelInfo(CallInfo callInfo) {
        Log.i(LOG_TAG, "fetchChannelInfo|callInfo:" + callInfo);
        try {
            int channel = MNWSDK.getInstance().getPkgChannel();
            JSONObject data = new JSONObject();
            data.put("channel", channel);
            doWrapResponse(callInfo, 0, "", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has no init check. Looks up "ClientChId" through SDKTools.getMetaData on the application and
     * replies {"cpsName": value}.
     */
    @RequestFun("kMNWFetchCPSName")
    void fetchCPSName(CallInfo callInfo) {
        Log.i(LOG_TAG, "fetchCPSName|callInfo:" + callInfo);
        try {
            String cpsName = SDKTools.getMetaData(MNWSDK.getInstance().getApplication(), "ClientChId");
            JSONObject data = new JSONObject();
            data.put("cpsName", cpsName);
            doWrapResponse(callInfo, 0, "", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has no init check. userId, idName and idCard are all required. On success the URealNameInfo
     * is sent as JSON with code 0; on failure, the SDK error code and message.
     */
    @RequestFun("kMNWRealNameAuth")
    void realNameAuth(final CallInfo callInfo) {
        Log.i(LOG_TAG, "realNameAuth|callInfo:" + callInfo);
        try {
            JSONObject jsonObject = new JSONObject(callInfo.getRequest().getParam());
            String userId = jsonObject.getString("userId");
            String idName = jsonObject.getString("idName");
            String idCard = jsonObject.getString("idCard");
            IdentityInfo identityInfo = new IdentityInfo();
            identityInfo.setUserId(userId);
            identityInfo.setIdName(idName);
            identityInfo.setIdCard(idCard);
            MNWSDK.getInstance().authenticateID(identityInfo, new IMNWEventResponse<URealNameInfo>() {
                @Override
                public void onSucceed(URealNameInfo realNameInfo) {
                    MNWLogger.getInstance().d("实名验证成功,realNameInfo:" + realNameInfo.toString());
                    doWrapResponse(callInfo, 0, "", WrapJson.toJSONString(realNameInfo));
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    MNWLogger.getInstance().e("实名验证失败,errorCode:" + errorCode + ",errorMsg:" + errorMsg);
                    doWrapResponse(callInfo, errorCode, errorMsg, "");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has no init check. On the main thread it parses param into MNWPayParams, parks the CallInfo
     * and starts payment, so codes 10 and 11 answer it later. An exception while parsing or
     * starting payment replies code 11 at once, the same code the SDK uses for pay failure.
     */
    @RequestFun("kMNWUnionPay")
    void unionPay(final CallInfo callInfo) {
        Log.i(LOG_TAG, "unionPay|callInfo:" + callInfo);
        MNWSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    MNWPayParams payParams = WrapJson.jsonToObject(callInfo.getRequest().getParam(), MNWPayParams.class);
                    Log.i(LOG_TAG, "unionPay|payParams:" + payParams.info());
                    mUnionPayCallInfo = callInfo;
                    MNWPay.getInstance().pay(payParams);
                } catch (Exception e) {
                    e.printStackTrace();
                    doWrapResponse(callInfo, 11, "支付失败,exception:" + e.getMessage(), "");
                }
            }
        });
    }

    /**
     * Has no init check. Copies productIds into a String array, for example ["a","b"] into a
     * String[2], and queries sale products. Response code 79 is sent as 0 and other codes pass
     * through, with skuDetailsJson as the result. An absent or empty productIds array sends no
     * reply.
     */
    @RequestFun("KMNWQuerySaleProducts")
    void queryProductDetails(final CallInfo callInfo) {
        Log.i(LOG_TAG, "queryProductDetails|callInfo:" + callInfo);
        MNWSDK.getInstance().runOnMainThread(() -> {
            try {
                JSONObject jsonObject = new JSONObject(callInfo.getRequest().getParam());
                JSONArray array = jsonObject.optJSONArray("productIds");
                if (array != null && array.length() != 0) {
                    String[] productIds = new String[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        productIds[i] = array.getString(i);
                    }
                    MNWUser.getInstance().querySaleProducts(productIds, new CustomListener() {
                        @Override
                        public void onSaleGoodsCallback(int responseCode, String message, String skuDetailsJson) {
                            int code;
                            if (responseCode == 79) {
                                //查询成功
                                code = 0;
                            } else {
                                //查询失败
                                code = responseCode;
                            }
                            doWrapResponse(callInfo, code, message, skuDetailsJson);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Has no init check. Parks the CallInfo before MNWUser.logout, so result codes 8 and 9 answer
     * it. A logout the SDK starts on its own is reported through onLogout instead.
     */
    @RequestFun("KMNWLogout")
    void logout(CallInfo callInfo) {
        Log.i(LOG_TAG, "logout|callInfo:" + callInfo);
        MNWSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mLogoutCallInfo = callInfo;
                    MNWUser.getInstance().logout();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens BaseBrowserActivity with url and orientation; optInt gives orientation 0 when it is
     * absent. The CallInfo is handed to the browser launch. This method replies only on error: any
     * exception, including a missing url, sends code 2.
     */
    @RequestFun("KMNWLaunchWeb")
    void launchWeb(CallInfo callInfo) {
        Log.i(LOG_TAG, "launchWeb|callInfo:" + callInfo);
        try {
            JSONObject jsonObject = new JSONObject(callInfo.getRequest().getParam());
            String url = jsonObject.getString("url");
            int orientation = jsonObject.optInt("orientation");
            BaseBrowserActivity.launchWebBrowser(UnityPlayer.currentActivity, url, orientation, callInfo);
        } catch (Exception e) {
            Log.i(LOG_TAG, "launchWeb|error:" + e.getMessage());
            doWrapResponse(callInfo, 2, "show web error", "");
        }
    }

    /**
     * mShareCallInfo is assigned before the params are parsed. Result codes 23 and 24 answer it.
     */
    @RequestFun("kMNWShare")
    void share(CallInfo callInfo) {
        Log.i(LOG_TAG, "share|callInfo:" + callInfo);
        MNWSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mShareCallInfo = callInfo;
                    MNWShareParams shareParams = WrapJson.jsonToObject(callInfo.getRequest().getParam(), MNWShareParams.class);
                    MNWShare.getInstance().share(shareParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Vibrates for duration milliseconds on the main thread, or for 0 when the key is absent. No
     * reply is sent.
     */
    @RequestFun("kMNWVibrate")
    void vibrate(CallInfo callInfo) {
        MNWSDK.getInstance().runOnMainThread(() -> {
            try {
                JSONObject jsonObject = new JSONObject(callInfo.getRequest().getParam());
                int milliseconds = jsonObject.optInt("duration");
                Vibrator vibrator = (Vibrator) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(milliseconds);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Initializes ShanYan with the application on the main thread and replies from its listener.
     * Success sends code 0 with "initShanYan success"; failure sends the listener's code and
     * message.
     */
    @RequestFun("KMNWInitShanYan")
    void initShanYan(CallInfo callInfo) {
        MNWSDK.getInstance().runOnMainThread(() -> {
            try {
                ShanYanController.initShanYanSDK(MNWSDK.getInstance().getApplication(), new JInitListener() {
                    @Override
                    public void onInitSuccess() {
                        doWrapResponse(callInfo, 0, "initShanYan success", "");
                    }

                    @Override
                    public void onInitFailure(int code, String msg) {
                        doWrapResponse(callInfo, code, msg, "");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Chooses between showing the login dialog and reusing a stored token. The dialog is used when
     * KEY_USER_DATA is empty or forceLogin is true. Otherwise the stored JSON is replied unchanged
     * with code 0, parsed back into a UToken, pushed into MNWSDK, and passed to
     * processLoginFollow. Both paths send the token JSON as the result.
     */
    @RequestFun("KMNWUnifiedLogin")
    void unifiedLogin(CallInfo callInfo) {
        Log.i(LOG_TAG, "KMNWUnifiedLogin|callInfo:" + callInfo);
        if (!checkInit(callInfo)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(callInfo.getRequest().getParam());
            // optBoolean gives false for absent keys. A request without forceLogin therefore
            // reuses any stored token, while forceLogin true shows the dialog even when a token
            // exists.
            boolean isForceLogin = jsonObject.optBoolean("forceLogin");
            boolean showFloat = jsonObject.optBoolean("showFloat");
            String validToken = DataStoreSecurityUtil.readData(MNWSDK.getInstance().getApplication(), DataStoreSecurityUtil.InnerConstant.KEY_USER_DATA);
            Activity activity = UnityPlayer.currentActivity;
            if (TextUtils.isEmpty(validToken) || isForceLogin) {
                // The dialog needs a support FragmentManager. Any other activity type gets code -3
                // and no dialog.
                if (activity instanceof FragmentActivity) {
                    boolean showQQLogin = jsonObject.optBoolean("qqLogin");
                    boolean showWechatLogin = jsonObject.optBoolean("wxLogin");
                    JSONArray privacyArray = jsonObject.optJSONArray("privacyList");
                    FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
                    LoginDialog dialog = LoginDialog.newInstance(showQQLogin, showWechatLogin, privacyArray);
                    // On dialog success the token is replied first, then written to KEY_USER_DATA
                    // for later unified logins and for miniUserCenter, and then the follow-up runs
                    // with showFloat.
                    dialog.setOnLoginSuccessListener(uToken -> {
                        String result = WrapJson.toJSONString(uToken);
                        doWrapResponse(callInfo, 0, "", result);
                        DataStoreSecurityUtil.writeData(activity.getApplicationContext(), DataStoreSecurityUtil.InnerConstant.KEY_USER_DATA, result);
                        MiniLoginController.getInstance().processLoginFollow(uToken, showFloat, activity);
                    });
                    dialog.show(fragmentManager, "login_dialog");
                } else {
                    doWrapResponse(callInfo, -3, "You must set your UnityPlayerActivity extends androidx.appcompat.app.AppCompatActivity", "");
                }
            } else {
                doWrapResponse(callInfo, 0, "", validToken);
                //更新UToken到RH SDK
                UToken uToken = WrapJson.jsonToObject(validToken, UToken.class);
                MNWSDK.getInstance().updateUToken(uToken);
                MiniLoginController.getInstance().processLoginFollow(uToken, showFloat, activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires a token stored by KMNWUnifiedLogin; without one, code -4 is sent. With a token, it
     * is reloaded into MNWSDK and given to the floating window, which shows the user center.
     * Success sends no reply.
     */
    @RequestFun("KMNWMiniUserCenter")
    void miniUserCenter(CallInfo callInfo) {
        Log.i(LOG_TAG, "KMNWMiniUserCenter|callInfo:" + callInfo);
        if (!checkInit(callInfo)) {
            return;
        }
        try {
            String validToken = DataStoreSecurityUtil.readData(MNWSDK.getInstance().getApplication(), DataStoreSecurityUtil.InnerConstant.KEY_USER_DATA);
            if (TextUtils.isEmpty(validToken)) {
                doWrapResponse(callInfo, -4, "You must call KMNWUnifiedLogin first", "");
            } else {
                UToken uToken = WrapJson.jsonToObject(validToken, UToken.class);
                MNWSDK.getInstance().updateUToken(uToken);
                FloatingWindowManager.getInstance(UnityPlayer.currentActivity).setUserInfo(uToken);
                FloatingWindowManager.getInstance(UnityPlayer.currentActivity).showUserCenterDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @RequestFun("KMNWMiniLogout")
    void miniLogout(CallInfo callInfo) {
        Log.i(LOG_TAG, "KMNWMiniLogout|callInfo:" + callInfo);
        if (!checkInit(callInfo)) {
            return;
        }
        // Uses the unified token of MNWSDK's current UToken and a MiniUserTaskClient created with
        // MNWSDK's isIsTest flag.
        MiniUserTaskClient.getInstance(MNWSDK.getInstance().isIsTest())
                .doLogout(MNWSDK.getInstance().getUToken().getUnifiedToken(), new ISmartCallback<MiniResponse<Void>>() {
                    @Override
                    public void onSucceed(MiniResponse<Void> miniResponse) {
                        // Only a successful response replies code 0 and then clears KEY_USER_DATA,
                        // so the next unified login shows the dialog. A failed response, a null
                        // response and onFailed all reply code 9, with detail text in the result
                        // field.
                        if (miniResponse != null) {
                            if (miniResponse.isSuccess()) {
                                doWrapResponse(callInfo, 0, "登出成功", "");
                                //删除本地缓存User Token
                                DataStoreSecurityUtil.clearData(MNWSDK.getInstance().getApplication(), DataStoreSecurityUtil.InnerConstant.KEY_USER_DATA);
                            } else {
                                doWrapResponse(callInfo, 9, miniResponse.getErrorMsg(), miniResponse.toString());
                            }
                        } else {
                            doWrapResponse(callInfo, 9, "登出失败", "数据出错");
                        }
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        doWrapResponse(callInfo, 9, "登出失败", e.getMessage());
                    }
                });
    }

    @RequestFun("KMiniGetRemainingTime")
    void getRemainPlayTime(CallInfo callInfo) {
        Log.i(LOG_TAG, "KMiniGetRemainingTime|callInfo:" + callInfo);
        if (!checkInit(callInfo)) {
            return;
        }
        // Same pattern as miniLogout. On success the RemainPlayTimeData is serialized into result
        // with code 0. Every failure path replies code 82, with detail text in the result field.
        MiniUserTaskClient.getInstance(MNWSDK.getInstance().isIsTest()).getRemainPlayTime(MNWSDK.getInstance().getUToken().getUnifiedToken(), new ISmartCallback<MiniResponse<RemainPlayTimeData>>() {
            @Override
            public void onSucceed(MiniResponse<RemainPlayTimeData> response) {
                if (response != null) {
                    if (response.isSuccess()) {
                        doWrapResponse(callInfo, 0, "", WrapJson.toJSONString(response.getData()));
                    } else {
                        //获取剩余游戏时长失败
                        doWrapResponse(callInfo, 82, response.getErrorMsg(), response.toString());
                    }
                } else {
                    doWrapResponse(callInfo, 82, "获取剩余游戏时长失败", "数据出错");
                }
            }

            @Override
            public void onFailed(Throwable error) {
                doWrapResponse(callInfo, 82, "获取剩余游戏时长出错", error.getMessage());
            }
        });
    }

    /**
     * Shows the ShanYan auth view with the logo path and privacy list. If it returns true, the
     * CallInfo becomes the pending login, so onAuthResult or result code 5 answers it later. If it
     * returns false, code 5 is replied at once.
     */
    @RequestFun("KMNWShanYanAuth")
    void showShanYanAuthView(CallInfo callInfo) {
        MNWSDK.getInstance().runOnMainThread(() -> {
            try {
                JSONObject jsonObject = new JSONObject(callInfo.getRequest().getParam());
                String logoImage = jsonObject.optString("logoImgPath");
                JSONArray privacyArray = jsonObject.optJSONArray("privacyList");
                boolean result = ShanYanController.showAuthLoginView(logoImage, privacyArray);
                if (result) {
                    mLoginCallInfo = callInfo;
                } else {
                    //闪验授权预取号失败
                    doWrapResponse(callInfo, 5, "闪验授权预取号失败", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Writes code, message and result into the CallInfo's response, creating a response if none
     * exists, then forwards the CallInfo to Unity. A CallInfo that is answered twice has its
     * earlier response overwritten. Exceptions are printed and swallowed, including the
     * NullPointerException from a null callInfo.
     */
    public void doWrapResponse(CallInfo callInfo, int code, String message, String result) {
        try {
            CallInfo.Response response = callInfo.getResponse();
            if (response == null) {
                response = new CallInfo.Response();
            }
            response.setCode(code);
            response.setMsg(message);
            response.setResult(result);
            callInfo.setResponse(response);
            MiniLoginUnityConnector.doUnityCall(callInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replies -1 when init has not run and returns the flag. Callers return early on false, so
     * that -1 is the only answer the request gets.
     */
    private boolean checkInit(CallInfo callInfo) {
        if (!hasInit.get()) {
            doWrapResponse(callInfo, -1, "please call kMNWInit protocol first", "");
        }
        return hasInit.get();
    }
}
