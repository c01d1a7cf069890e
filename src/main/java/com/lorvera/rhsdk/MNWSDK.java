/*
 * Holds one shared instance that the game, the Unity bridge and the channel all reach through
 * getInstance. init must run first: it keeps the activity and loads the settings that isIsTest,
 * getPkgChannel and every account call depend on. Results flow one way: the channel, billing and
 * share code call onResult, onAuthResult or onLogout here, and each is passed on to the listener
 * given to setSDKListener, or dropped while none is set. Account operations hand a request map or
 * bean to the account client for the server that MNW_IS_TEST picks, and the host activity's
 * lifecycle calls are relayed to the callback set through setActivityCallback.
 */
package com.lorvera.rhsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookSdk;
import com.lorvera.rhsdk.bean.BindOrNotVCodeBean;
import com.lorvera.rhsdk.bean.BindOrUnbindBean;
import com.lorvera.rhsdk.bean.CheckVCodeBean;
import com.lorvera.rhsdk.bean.IdentityInfo;
import com.lorvera.rhsdk.bean.ResetPWParams;
import com.lorvera.rhsdk.bean.UConfigs;
import com.lorvera.rhsdk.bean.VerCodeParams;
import com.lorvera.rhsdk.plugin.IMNWEventResponse;
import com.lorvera.rhsdk.recreate.account.AccountCallback;
import com.lorvera.rhsdk.recreate.account.MiniAccountTaskClient;
import com.lorvera.rhsdk.recreate.base.MiniResponse;
import com.lorvera.rhsdk.service.OverseasBusinessTask;
import com.lorvera.rhsdk.verify.URealNameInfo;
import com.lorvera.rhsdk.verify.UToken;
import com.unity3d.player.UnityPlayer;
import com.zentelio.smarttask.base.ISmartCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The SDK facade between the game, the Unity bridge and the channel implementation.
 */
public class MNWSDK {
    /**
     * Built when the class loads, so mainHandler below is created at that moment too.
     */
    private static final MNWSDK INSTANCE = new MNWSDK();

    /**
     * Bound to the main looper whichever thread first loads the class, so runOnMainThread always
     * lands on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IActivityCallback activityCallback;
    /**
     * Null until init runs, so getApplication and any caller of getContext need init to have run
     * first.
     */
    private Activity context;
    private SDKParams sdkParams;
    private IMNWActivitySDKListener listener;
    private boolean policyGranted;
    private String msaOaid;
    /**
     * Null until a login completes or a cached token is restored; each of the two setters below
     * simply replaces it.
     */
    private UToken uToken;

    private MNWSDK() {
    }

    public static MNWSDK getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the activity, reads assets/developer_config.properties into the SDK params and
     * initialises the channel with them (it reports 1). The Facebook SDK is initialised first,
     * as the channel registers its Facebook login callback.
     */
    public void init(Activity activity) {
        // Kept before the channel is initialised, so getContext and getApplication already work
        // while initSDK runs.
        this.context = activity;
        this.sdkParams = readParams(activity);
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        OverseasSDK.getInstance().initSDK(sdkParams);
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    public Activity getContext() {
        return context;
    }

    public Application getApplication() {
        return context.getApplication();
    }

    public void setSDKListener(IMNWActivitySDKListener listener) {
        this.listener = listener;
    }

    public void setPolicyGrantResult(boolean granted) {
        this.policyGranted = granted;
    }

    public void setMsaOaid(String oaid) {
        this.msaOaid = oaid;
    }

    /**
     * When the asset is missing or unreadable, the stack trace is printed and an empty Properties
     * is wrapped, so every getString gives null and every getBoolean gives false; for example
     * isIsTest then returns false.
     */
    private static SDKParams readParams(Context context) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open("developer_config.properties")) {
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new SDKParams(properties);
    }

    public boolean isOverseasAuth() {
        // kMNWInit asks this before its posted init has run, so the settings are read here then.
        if (sdkParams == null) {
            // This early read is replaced by init's own read once init runs.
            sdkParams = readParams(UnityPlayer.currentActivity);
        }
        return sdkParams.getBoolean("MNW_OVERSEAS_AUTH");
    }

    /** Whether the account server calls go to the test server. */
    public boolean isIsTest() {
        return sdkParams.getBoolean("MNW_IS_TEST");
    }

    public int getPkgChannel() {
        // MNW_CHANNEL must hold a decimal integer, e.g. "12" gives 12; a missing or non-numeric
        // value makes parseInt throw NumberFormatException.
        return Integer.parseInt(sdkParams.getString("MNW_CHANNEL"));
    }

    /**
     * The null checks here and below mean results reported before setSDKListener are dropped, not
     * queued.
     */
    public void onResult(int code, String msg) {
        if (listener != null) listener.onResult(code, msg);
    }

    public void onAuthResult(UToken uToken) {
        if (listener != null) listener.onAuthResult(uToken);
    }

    public void onLogout() {
        if (listener != null) listener.onLogout();
    }

    /**
     * A Facebook or Google sign-in result {"thirdToken","openId",...} becomes a login on the
     * account server, as VKID's does: success makes its token the current one and reports it
     * through onAuthResult; a refusal or a failed request reports 5.
     */
    public void onLoginResult(String resultJson, String loginType) {
        // optString lets a missing thirdToken or openId through instead of throwing, so only text
        // that is not a JSON object reaches the catch below.
        try {
            JSONObject result = new JSONObject(resultJson);
            OverseasBusinessTask.getInstance(isIsTest()).doThirdLogin(loginType, result.optString("thirdToken"),
                    result.optString("openId"), new ISmartCallback<MiniResponse<UToken>>() {
                        @Override
                        public void onSucceed(MiniResponse<UToken> response) {
                            if (response.isSuccess()) {
                                // State 6 is set and the token is stored before the listener hears
                                // of it, so a listener that calls getUToken already sees the new
                                // token.
                                UConfigs.state = 6;
                                setAuthResult(response.getData());
                                onAuthResult(response.getData());
                            } else {
                                // A server refusal, a failed request and unparsable JSON all end
                                // the same way: state 4, then result 5 with the reason appended.
                                UConfigs.state = 4;
                                onResult(5, "Aggregation login failed:" + response.getErrorMsg());
                            }
                        }

                        @Override
                        public void onFailed(Throwable throwable) {
                            UConfigs.state = 4;
                            onResult(5, "Aggregation login failed:" + throwable.getMessage());
                        }
                    });
        } catch (JSONException e) {
            UConfigs.state = 4;
            onResult(5, "Aggregation login failed:" + e.getMessage());
        }
    }

    /** Switches account through the channel (it reports 8 and onLogout), then tells the listener. */
    public void onSwitchAccount() {
        // The listener hears onSwitchAccount only after the channel's call has returned.
        OverseasSDK.getInstance().switchAccount(context);
        if (listener != null) listener.onSwitchAccount();
    }

    /** The token of a completed login. */
    public void setAuthResult(UToken uToken) {
        this.uToken = uToken;
    }

    /** A token restored from the cache. */
    public void updateUToken(UToken uToken) {
        this.uToken = uToken;
    }

    public UToken getUToken() {
        return uToken;
    }

    private MiniAccountTaskClient accountClient() {
        // The client is chosen on every call from MNW_IS_TEST, so sdkParams must already be
        // loaded.
        return MiniAccountTaskClient.getInstance(isIsTest());
    }

    /** Registers the account and logs in with it: the token becomes the current one. */
    public void registerAccount(String account, String pwd, IMNWEventResponse<UToken> callback) {
        // Only registerAccount passes true to AccountCallback; every other account call below
        // passes false.
        Map<String, Object> params = new HashMap<>();
        params.put("accountNum", account);
        params.put("passWord", pwd);
        accountClient().register(params, new AccountCallback<>(callback, true));
    }

    public void getVerificationCode(VerCodeParams params, IMNWEventResponse<String> callback) {
        accountClient().getVerCode(params, new AccountCallback<>(callback, false));
    }

    public void checkVerifyCode(CheckVCodeBean params, IMNWEventResponse<String> callback) {
        accountClient().checkVerCode(params, new AccountCallback<>(callback, false));
    }

    public void resetPassword(ResetPWParams params, IMNWEventResponse<String> callback) {
        accountClient().resetPassword(params, new AccountCallback<>(callback, false));
    }

    public void getBindAccountVercode(BindOrNotVCodeBean params, IMNWEventResponse<String> callback) {
        accountClient().getBindVerCode(params, new AccountCallback<>(callback, false));
    }

    public void BindOrUnbindAccount(BindOrUnbindBean params, IMNWEventResponse<String> callback) {
        accountClient().bindOrUnbind(params, new AccountCallback<>(callback, false));
    }

    public void authenticateID(IdentityInfo params, IMNWEventResponse<URealNameInfo> callback) {
        accountClient().realName(params, new AccountCallback<>(callback, false));
    }

    public void setActivityCallback(IActivityCallback callback) {
        this.activityCallback = callback;
    }

    /** Posts the work to the main thread and returns at once. */
    public void runOnMainThread(Runnable runnable) {
        // Posted runnables run in post order on the main thread, after the caller has returned.
        mainHandler.post(runnable);
    }

    /**
     * Each relay below does nothing until setActivityCallback has been called; only one callback
     * is kept, and a later call replaces the earlier one.
     */
    public void onCreate() {
        if (activityCallback != null) activityCallback.onCreate();
    }

    public void onStart() {
        if (activityCallback != null) activityCallback.onStart();
    }

    public void onPause() {
        if (activityCallback != null) activityCallback.onPause();
    }

    public void onResume() {
        if (activityCallback != null) activityCallback.onResume();
    }

    public void onStop() {
        if (activityCallback != null) activityCallback.onStop();
    }

    public void onDestroy() {
        if (activityCallback != null) activityCallback.onDestroy();
    }

    public void onNewIntent(Intent intent) {
        if (activityCallback != null) activityCallback.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallback != null) activityCallback.onActivityResult(requestCode, resultCode, data);
    }
}
