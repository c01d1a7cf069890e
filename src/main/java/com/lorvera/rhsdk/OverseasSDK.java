/*
 * Connects a game to Facebook, Google One Tap, VKID and a device-ID guest login, plus Google Play
 * Billing, and reports outcomes as MNWSDK result codes. Progress lives in the shared
 * UConfigs.state: 3 means initialized, 5 means a login is running, 4 means failed or logged out,
 * and 6 means a server UToken is held. isInited and isLogined compare against 3 and 6. initSDK
 * must run first; its activity callback sends request code SIGN_LOGIN to the Google handler and
 * all other results to Facebook. loginCustom picks a provider from the loginType in its JSON. pay
 * and the identity calls check init, login and network in turn.
 */
package com.lorvera.rhsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.util.Log;

import androidx.lifecycle.LifecycleOwner;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zentelio.smarttask.base.ISmartCallback;
import com.lorvera.rhsdk.bean.UConfigs;
import com.lorvera.rhsdk.ids.IDGenerator;
import com.lorvera.rhsdk.pay.billing.BillingService;
import com.lorvera.rhsdk.quicklogin.LoginResponse;
import com.lorvera.rhsdk.quicklogin.QuickLoginTaskClient;
import com.lorvera.rhsdk.recreate.base.MiniResponse;
import com.lorvera.rhsdk.service.OverseasBusinessTask;
import com.lorvera.rhsdk.utils.MNWUtils;
import com.lorvera.rhsdk.utils.phone.PhoneInfoUtil;
import com.lorvera.rhsdk.verify.UToken;
import com.lorvera.rhsdk.vk.VKClientApi;
import com.vk.id.VKID;
import com.vk.id.VKIDAuthFail;
import com.vk.id.VKIDUser;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OverseasSDK{
    private final static String TAG = "MNWSDK";
    private static OverseasSDK instance;
    /**
     * Request code handed to startIntentSenderForResult for One Tap; onActivityResult compares
     * against it to separate the Google result from Facebook results.
     */
    private static final int SIGN_LOGIN = 901;
    private static String accountName = "";
    /**
     * Created once by initFaceBookSDK; activity results forwarded into it are what make the
     * registered FacebookCallback fire.
     */
    private CallbackManager callbackManager;
    /**
     * Built once in initGoogleSDK and then used by googleLogin to start sign-in and by
     * handleGoogleLoginResult to read the credential.
     */
    private SignInClient oneTapClient;
    private BeginSignInRequest signUpRequest;
    private ProfileTracker mProfileTracker;

    private boolean loginAfterInit = false;
    private boolean DEBUG_MODES = false;
    /**
     * Last customData passed to loginCustom. pay, realNameRegister and queryAntiAddiction replay
     * it when the user is not logged in; it is empty until the first login call.
     */
    private String mLoginCustomData = "";
    /**
     * Server client ID for Google ID tokens, read by parseSDKParams. It must be set before the
     * first initGoogleSDK, because the sign-in request is built only once and keeps the ID it saw
     * then.
     */
    private String mGGRequestIdToken = "";

    /**
     * The instance is created on the first call, and later calls return the same object.
     */
    public static OverseasSDK getInstance() {
        if (instance == null) {
            instance = new OverseasSDK();
        }
        return instance;
    }

    /** The Facebook CallbackManager, created by initSDK; the share dialog reports through it too. */
    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    /**
     * Copies the debug flag into MNWLogger and stores the Google server client ID.
     * initSDK(SDKParams) calls this before building the Google request so that the ID is already
     * in place.
     */
    private void parseSDKParams(SDKParams params) {
        DEBUG_MODES = params.getBoolean("Overseas_DEBUG_MODES");
        if (DEBUG_MODES) {
            MNWLogger.DEBUG_MODES = true;
        } else {
            MNWLogger.DEBUG_MODES = false;
        }
        mGGRequestIdToken = params.getString("Overseas_GGRequestIdToken");
        MNWLogger.getInstance().d("parseSDKParams --> mGGRequestIdToken : " + mGGRequestIdToken);
    }

    /**
     * Entry point driven by parameters: it parses settings, then initializes the clients against
     * MNWSDK's activity, then prepares IDGenerator, whose device ID quickLogin reads later.
     * Calling initSDK(Activity) on its own does not initialize IDGenerator.
     */
    public void initSDK(SDKParams params) {
        parseSDKParams(params);

        initSDK(MNWSDK.getInstance().getContext());
        //IDGenerator初始化
        IDGenerator.getInstance().init(MNWSDK.getInstance().getContext());
    }

    /**
     * Counts calls that arrive while state is still 2, and nothing in this class resets it. With
     * retrySize 5, repeats one to six only raise the count to 6; the seventh finds 6 > 5 and shows
     * the warning dialog.
     */
    private static int initCount = 0;
    private static final int retrySize = 5;

    public void initSDK(Activity context) {

        //防止用户重复调用初始化接口
        if (UConfigs.state == 2) {
            Log.e(TAG, "正在初始化中...");
            // The dialog does not stop initialization; the steps below still run and set state 2
            // again.
            if (initCount > retrySize) {
                MNWUtils.showWarnDialog("异常错误", "出错了，请不要频繁操作，退出游戏后重试。", "退出游戏", true);
            } else {
                initCount ++;
            }
        }
        UConfigs.state = 2;

        // The null checks stop a repeated initSDK from replacing the Facebook and Google clients,
        // while BillingService is initialized on every call.
        if(callbackManager == null){
            initFaceBookSDK();
        }
        if(oneTapClient == null){
            initGoogleSDK(context);
        }
        BillingService.getInstance().init(context);
        Log.d(TAG,"初始化成功");
        // isInited tests for state 3. The game learns of it through result code 1, which is
        // reported before the activity callback below is installed.
        UConfigs.state = 3;
        MNWSDK.getInstance().onResult(1, "初始化成功");

        /***
         * 设置接口，主要监听Activity的生命周期和activity的回调。
         * 监听Activity的onActivityResult回调，用于Google和Facebook登录结果的回调
         */
        MNWSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onCreate() {
                Log.d(TAG, "onCreate...");
            }

            @Override
            public void onStart() {
                Log.d(TAG, "onStart...");
            }

            @Override
            public void onPause() {
                Log.d(TAG, "onPause...");
            }

            @Override
            public void onResume() {
                Log.d(TAG, "onResume...");
            }

            @Override
            public void onStop() {
                Log.d(TAG, "onStop...");
            }

            @Override
            public void onRestart() {
                Log.d(TAG, "onRestart...");
            }

            @Override
            public void onDestroy() {
                Log.d(TAG, "onDestroy...");
            }

            @Override
            public void onNewIntent(Intent intent) {
                Log.d(TAG, "onNewIntent...");
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                Log.d(TAG, "onActivityResult...");
                // Only the One Tap result uses SIGN_LOGIN (901). Any other request code, including
                // Facebook login and share dialog results, goes to callbackManager, which drives
                // the FacebookCallback registered in initFaceBookSDK.
                if(requestCode == SIGN_LOGIN){
                    handleGoogleLoginResult(data);
                }else {
                    if(callbackManager != null){
                        callbackManager.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }

            @Override
            public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
                Log.d(TAG, "onRequestPermissionResult...");
            }

            @Override
            public void onBackPressed() {
                Log.d(TAG, "onBackPressed...");
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                Log.d(TAG, "onConfigurationChanged...");
            }
        });
    }

    /**
     * 日志中不输出凭据本身，只标明是否存在
     */
    private static String maskSecret(String secret) {
        return secret == null ? "null" : "***";
    }

    /**
     * Runs when the One Tap activity returns with SIGN_LOGIN and depends on the oneTapClient built
     * by initGoogleSDK. Reading the credential from the intent throws ApiException when sign-in
     * did not complete.
     */
    private void handleGoogleLoginResult(Intent data) {
        try {
            SignInCredential credential = oneTapClient.getSignInCredentialFromIntent(data);
            String idToken = credential.getGoogleIdToken();
            String id = credential.getId();
            String password = credential.getPassword();
            String familyName = credential.getFamilyName();
            String displayName = credential.getDisplayName();
            String givenName = credential.getGivenName();
            MNWLogger.getInstance().d("googleIdToken：" + maskSecret(idToken));
            MNWLogger.getInstance().d("id：" + id);
            MNWLogger.getInstance().d("password：" + maskSecret(password));
            MNWLogger.getInstance().d("familyName：" + familyName);
            MNWLogger.getInstance().d("displayName：" + displayName);
            MNWLogger.getInstance().d("givenName：" + givenName);

            // State 5 marks a login in progress. State 6 is not set on this path; the encoded
            // result goes to MNWSDK.onLoginResult with type GOOGLE after result code 4.
            UConfigs.state = 5;
            // The Google account id becomes openId, the ID token becomes thirdToken, the given
            // name becomes thirdUserName and the display name becomes thirdUserNick, plus the app
            // package name.
            String googleLoginResult = encodeGoogleLoginResult(id, idToken, givenName, displayName, PhoneInfoUtil.getPackageName(MNWSDK.getInstance().getContext()));
            MNWSDK.getInstance().onResult(4 , "google登录成功");

            MNWLogger.getInstance().d("onLoginResult --> GGLoginResult:" + maskSecret(googleLoginResult) + ",LoginType:" + "GOOGLE");
            MNWSDK.getInstance().onLoginResult(googleLoginResult, "GOOGLE");

        } catch (ApiException e) {
            // Every status code, including cancel and network error, ends in callGameLoginFailed
            // with that code; the cases differ only in log text and message.
            switch (e.getStatusCode()) {
                case CommonStatusCodes.CANCELED:
                    Log.d(TAG, "One-tap dialog was closed.");
                    callGameLoginFailed(e.getStatusCode(), "One-tap dialog was closed");
                    break;
                case CommonStatusCodes.NETWORK_ERROR:
                    Log.d(TAG, "One-tap encountered a network error.");
                    callGameLoginFailed(e.getStatusCode(), "One-tap encountered a network error");
                    break;
                default:
                    Log.d(TAG, "Couldn't get credential from result." + e.getLocalizedMessage());
                    callGameLoginFailed(e.getStatusCode(), "Couldn't get credential from result." + e.getLocalizedMessage());
                    break;
            }
        }
    }

    /**
     * Requests a Google ID token for the server client mGGRequestIdToken. Filtering by authorized
     * accounts is off, so any Google account on the device can be offered, and auto-select lets
     * One Tap choose a single eligible credential without asking.
     */
    private void initGoogleSDK(Activity context) {
        oneTapClient = Identity.getSignInClient(context);
        signUpRequest = BeginSignInRequest.builder()
                .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                        .setSupported(true)
                        // Your server's client ID, not your Android client ID.
                        .setServerClientId(mGGRequestIdToken)
                        .setFilterByAuthorizedAccounts(false)
                        .build())
                .setAutoSelectEnabled(true)
                .build();
    }

    /**
     * Registers one callback with LoginManager for both login and account binding, and
     * UConfigs.isBindAccount decides which applies. Binding outcomes report 52 and clear the flag;
     * a login cancel or error reports 5 and sets state 4.
     */
    private void initFaceBookSDK() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(TAG, "FacebookCallback::onSuccess: " + loginResult);
                // A null result is ignored, so no result code is reported for it.
                if (loginResult != null) {
                    getFacebookInfo(loginResult);
                }
            }


            @Override
            public void onCancel() {
                if (UConfigs.isBindAccount) {
                    Log.d(TAG, "绑定取消");
                    UConfigs.isBindAccount = false;
                    MNWSDK.getInstance().onResult(52, "绑定取消");
                } else {
                    Log.d(TAG, "登录取消");
                    UConfigs.state = 4;
                    MNWSDK.getInstance().onResult(5, "登录取消");
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (error instanceof FacebookAuthorizationException) {
                    // An authorization error while a token is still cached logs the user out
                    // first; the failure is then reported below.
                    if (AccessToken.getCurrentAccessToken() != null) {
                        // User is signed in
                        LoginManager.getInstance().logOut();
                    }
                }

                // The logout above happens in both branches; only the reporting depends on whether
                // a bind was in progress.
                if (UConfigs.isBindAccount) {
                    Log.e(TAG, "绑定失败,error:" + error.toString());
                    UConfigs.isBindAccount = false;
                    MNWSDK.getInstance().onResult(52, "绑定失败");
                } else {
                    Log.e(TAG, "登录失败,error:" + error.toString());
                    UConfigs.state = 4;
                    MNWSDK.getInstance().onResult(5, "登录失败");
                }
            }
        });

    }

    /**
     * 获取登录返回的相关参数
     *
     * @param loginResult
     */
    private void getFacebookInfo(LoginResult loginResult) {
        // The user id and token are captured now. The display name needs a Graph "me" request,
        // which completes asynchronously and only then reports the outcome.
        AccessToken accessToken = loginResult.getAccessToken();
        String FaceBookUserId = accessToken.getUserId();
        String FaceBookToken = accessToken.getToken();
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject user, GraphResponse response) {

                // A null user means the Graph call returned no profile, and it is reported as
                // failure 5 with state 4. optString gives an empty name when the name field is
                // absent.
                if (user != null) {
                    String userName = user.optString("name");
                    try {
                        MNWLogger.getInstance().d("登录成功: token : " + maskSecret(loginResult.getAccessToken().getToken()) + ",applicationId : " + loginResult.getAccessToken().getApplicationId() + ",userId : " + FaceBookUserId);

                        UConfigs.state = 5;
                        MNWSDK.getInstance().onResult(4 ,"facebook登录成功");

                        // The single Facebook name fills both thirdUserName and thirdUserNick. As
                        // with Google, the result goes to onLoginResult without setting state 6.
                        String FBLoginResult = encodeFBLoginResult(FaceBookUserId, FaceBookToken, userName, userName, PhoneInfoUtil.getPackageName(MNWSDK.getInstance().getContext()));
                        MNWSDK.getInstance().onLoginResult(FBLoginResult, "FACEBOOK");

                    } catch (Throwable ex) {
                        ex.printStackTrace();
                        UConfigs.state = 4;
                        MNWSDK.getInstance().onResult(5, "登录失败");
                    }
                } else {
                    UConfigs.state = 4;
                    MNWSDK.getInstance().onResult(5, "登录失败");
                }
            }
        });
        // executeAsync returns at once, and getFacebookInfo itself reports nothing.
        request.executeAsync();
    }

    /***
     * 登录接口
     * loginType 用来区分渠道登陆方式如：facebook，google，游客，VKID
     */
    public void loginCustom(Activity context, final String customData) {
        // When not initialized, state becomes 1 and initSDK runs, but no login is attempted; the
        // caller must call loginCustom again.
        if (!isInited()) {
            Log.e(TAG, "调用登录时，SDK未初始化");
            UConfigs.state = 1;
            MNWSDK.getInstance().onResult(2, "SDK未初始化");
            initSDK(context);
            return;
        }

        // A network failure returns code 0 and leaves state unchanged.
        if (!SDKTools.isNetworkAvailable(context)) {
            Log.e(TAG, "调用登录时，网络连接失败");
            MNWSDK.getInstance().onResult(0, "The network now is unavailable");
            return;
        }

        //防止用户重复调用登录
        if (UConfigs.state == 5) {
            // State 5 is set inside the posted runnable, so a second call is ignored only after
            // that runnable has run. State 6 does not block a new login.
            Log.e(TAG, "正在登录中，防止用户重复调用登录");
            return;
        }

        try {
            // Exceptions inside the runnable go to the inner handler; this outer catch only sees a
            // failure to post, and it resets state to 3.
            MNWSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {

                    Log.d(TAG, "调用渠道登录");
                    UConfigs.state = 5;
                    // Saved before parsing, so later guards replay even customData that fails to
                    // parse here.
                    mLoginCustomData = customData;

                    try {
                        // customData must be a JSON object with loginType set to FACEBOOK, GOOGLE,
                        // OVERSEAS_TOURISTS or VKID. Any other value, or text that is not JSON,
                        // fails the login with code 5 and state 4.
                        JSONObject jsonObject = new JSONObject(customData);
                        String loginType = jsonObject.optString("loginType");
                        switch (loginType){
                            case "FACEBOOK":
                                // Uses MNWSDK's activity rather than the context argument. The
                                // outcome arrives later through onActivityResult and the
                                // FacebookCallback.
                                LoginManager.getInstance().logInWithReadPermissions(MNWSDK.getInstance().getContext(), Arrays.asList("public_profile"));
                                break;
                            case "GOOGLE":
                                // Example: customData {"loginType":"GOOGLE"} reaches this case and
                                // starts One Tap on the given activity.
                                googleLogin(context);
                                break;
                            case "OVERSEAS_TOURISTS":
                                quickLogin();
                                break;
                            case "VKID":
                                // VKID authorization starts only when the activity is a
                                // LifecycleOwner, such as an AndroidX activity; the callback below
                                // is tied to that lifecycle.
                                if (context instanceof LifecycleOwner){

                                    VKClientApi.Companion.getInstance(context).authorize((LifecycleOwner) context, new VKID.AuthCallback() {
                                        @Override
                                        public void onSuccess(com.vk.id.AccessToken accessToken) {
                                            String token = accessToken.getToken();
                                            long userID = accessToken.getUserID();

                                            Log.i(TAG, "VKID Login onSuccess|token:" + maskSecret(token));
                                            Log.i(TAG, "VKID Login onSuccess|userID:" + userID);
                                            Log.i(TAG, "VKID Login onSuccess|expireTime:" + accessToken.getExpireTime());

                                            VKIDUser userData = accessToken.getUserData();
                                            Log.i(TAG, "VKID Login onSuccess|firstName:" + userData.getFirstName());
                                            Log.i(TAG, "VKID Login onSuccess|phone:" + userData.getPhone());
                                            Log.i(TAG, "VKID Login onSuccess|email:" + userData.getEmail());

                                            // The VK token and the numeric user id, sent as a
                                            // string, are exchanged with the server for a UToken.
                                            // setAuthResult stores it and onAuthResult reports it,
                                            // after state has become 6.
                                            OverseasBusinessTask.getInstance(MNWSDK.getInstance().isIsTest()).doVKIDLogin(token, String.valueOf(userID), new ISmartCallback<MiniResponse<UToken>>() {
                                                @Override
                                                public void onSucceed(MiniResponse<UToken> response) {
                                                    // A refusal returns state to 4, as onFailed does.
                                                    UConfigs.state = 6;
                                                    if (response.isSuccess()) {
                                                        UToken uToken = response.getData();
                                                        MNWSDK.getInstance().setAuthResult(uToken);
                                                        MNWSDK.getInstance().onAuthResult(uToken);
                                                    }else {
                                                        UConfigs.state = 4;
                                                        MNWSDK.getInstance().onResult(5, "Aggregation login failed:" + response.getErrorMsg());
                                                    }
                                                }

                                                @Override
                                                public void onFailed(Throwable throwable) {
                                                    UConfigs.state = 4;
                                                    MNWSDK.getInstance().onResult(5, "Aggregation login failed:" + throwable.getMessage());
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFail(VKIDAuthFail vkidAuthFail) {
                                            // A VKID failure, cancel included, fails the login
                                            // with code 5 and state 4.
                                            Log.d(TAG, "VKID Login onFail:" + vkidAuthFail.getDescription());
                                            UConfigs.state = 4;
                                            MNWSDK.getInstance().onResult(5, "VKID Login onFail:" + vkidAuthFail.getDescription());
                                        }
                                    });

                                }
                                break;
                            default:
                                UConfigs.state = 4;
                                MNWSDK.getInstance().onResult(5, "登录失败,unknown loginType:" + loginType);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        UConfigs.state = 4;
                        MNWSDK.getInstance().onResult(5, "登录失败,exception:" + exception.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            UConfigs.state = 3;
            e.printStackTrace();
            MNWSDK.getInstance().onResult(5, "登录失败,exception:" + e.getMessage());
        }
    }

    /**
     * Guest login keyed by IDGenerator's device ID, which initSDK(SDKParams) prepares before any
     * login can run.
     */
    private void quickLogin() {
        String uuid = IDGenerator.getInstance().getId();
        QuickLoginTaskClient.getInstance(MNWSDK.getInstance().isIsTest()).quickLogin(uuid, new ISmartCallback<LoginResponse>() {
            @Override
            public void onSucceed(LoginResponse response) {
                // As with VKID, success needs tars_ret 0 plus non-null data and UToken; anything
                // else returns state to 4.
                UConfigs.state = 6;
                Log.w("MY_APP_TAG", "sever response：" + response);
                // Success needs all three checks in this order. Example: a response with tars_ret
                // 3 ends in result 5 with a message ending in ":3", and state returns to 4.
                if (response.getTars_ret() == 0) {
                    Map data = response.getData();
                    if (data != null) {
                        Log.d("MY_APP_TAG", "quickLogin,userData:" + data);
                        //封装用户登录信息
                        UToken uToken = response.wrapUToken();
                        // wrapUToken builds the login token from the response. Only a non-null
                        // UToken is stored with setAuthResult and reported with onAuthResult.
                        if (uToken != null) {
                            MNWSDK.getInstance().setAuthResult(uToken);
                            MNWSDK.getInstance().onAuthResult(uToken);
                        } else {
                            Log.w("MY_APP_TAG", "sever response UToken error");
                            UConfigs.state = 4;
                            MNWSDK.getInstance().onResult(5, "聚合登录失败:UToken error");
                        }
                    }else {
                        UConfigs.state = 4;
                        MNWSDK.getInstance().onResult(5, "聚合登录失败:返回数据为空");
                    }
                }else {
                    UConfigs.state = 4;
                    MNWSDK.getInstance().onResult(5, "聚合登录失败:" + response.getTars_ret());
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                UConfigs.state = 4;
                MNWSDK.getInstance().onResult(5, "聚合登录失败:" + throwable.getMessage());
            }
        });
    }

    /**
     * Asks One Tap for a sign-in intent and launches it with SIGN_LOGIN. The listeners are bound
     * to the activity, so the Tasks API drops them if it stops. A launch failure reports 1001 and
     * a request failure reports 1002.
     */
    private void googleLogin(Activity context) {

        oneTapClient.beginSignIn(signUpRequest).addOnSuccessListener(context,
                        new OnSuccessListener<BeginSignInResult>() {
                            @Override
                            public void onSuccess(BeginSignInResult result) {
                                try {
                                    context.startIntentSenderForResult(
                                            result.getPendingIntent().getIntentSender(), SIGN_LOGIN,
                                            null, 0, 0, 0);
                                } catch (IntentSender.SendIntentException e) {
                                    callGameLoginFailed(1001, e.getLocalizedMessage());
                                    MNWLogger.getInstance().e("googleLogin onSuccess SendIntentException --> Couldn't start One Tap UI: " + e.getLocalizedMessage());
                                }
                            }
                        })
                .addOnFailureListener(context, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.d(TAG, e.getLocalizedMessage());
                        callGameLoginFailed(1002, e.getLocalizedMessage());
                        MNWLogger.getInstance().e("googleLogin onFailure --> resultMsg:" + e.getLocalizedMessage());
                    }
                });
    }

    /**
     * Shared failure path for Google login. It sets state 4 and reports code 5, with the provider
     * code and message wrapped by MNWUtils.getResultJson.
     */
    private void callGameLoginFailed(int errorCode, String errorMsg) {
        UConfigs.state = 4;
        MNWSDK.getInstance().onResult(5, MNWUtils.getResultJson(errorCode, "doLogin,errorMsg:" + errorMsg));
    }

    /***
     * doLogout - 登出接口
     */
    public void logout() {

        MNWLogger.getInstance().d("UConfigs.state : " + UConfigs.state);
        // "Not logged in" means state below 6. An initialized SDK still drops to 4, so a pending
        // login state 5 becomes 4 as well, and the caller gets code 5.
        if (!isLogined()) {
            if (isInited()) {
                UConfigs.state = 4;
            }
            MNWSDK.getInstance().onResult(5, "the user not logined.");
            return;
        }
        MNWSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Logout lowers state to 4, which still counts as initialized but not logged in,
                // then reports 8 before calling MNWSDK.onLogout.
                UConfigs.state = 4;
                Log.d(TAG, "登出成功");
                MNWSDK.getInstance().onResult(8, "登出成功");
                MNWSDK.getInstance().onLogout();
            }
        });

    }

    /***
     * 执行退出游戏接口
     */
    public void exitSDK() {

        MNWSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "调用渠道退出游戏接口");
            }
        });
    }

    /***
     * submitExtendData - 渠道数据上传接口
     */
    public void submitExtendData(Activity context, final UserExtraData extraData) {
        try {
            MNWSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "调用渠道数据上传接口");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 支付接口，通过Google Play Billing购买商品
     */
    public void pay(Activity context, final MNWPayParams payParams) {
        /***
         * 支付前的一些非空处理
         */
        if (!isInited()) {
            // The guards run in order of initialization, login and network, and each failure
            // reports its own code (2, 5, 0) and returns.
            Log.e(TAG, "调用支付时，SDK未初始化");
            MNWSDK.getInstance().onResult(2, "The sdk is not inited.");
            initSDK(context);
            return;
        }
        // When the user is not logged in, loginCustom runs with the last customData. The purchase
        // itself is not retried afterwards.
        if (!isLogined()) {
            Log.e(TAG, "调用支付时，用户未登录");
            MNWSDK.getInstance().onResult(5, "the user not logined.");
            loginCustom(context, mLoginCustomData);
            return;
        }
        if (!SDKTools.isNetworkAvailable(context)) {
            Log.e(TAG, "调用支付时，网络连接异常");
            MNWSDK.getInstance().onResult(0, "The network now is unavailable");
            return;
        }

        try {
            MNWSDK.getInstance().runOnMainThread(() -> {
                // The purchase uses MNWSDK's activity and the user id from the UToken held by
                // MNWSDK, which the VKID and guest paths here set through setAuthResult.
                Log.d(TAG, "开始调用渠道支付接口");
                /***
                    productId =商品id
                    payType=支付类型
                    goodsOrderId=订单号
                    userId=用户id
                 */
                BillingService.getInstance().doBuy(MNWSDK.getInstance().getContext(), payParams.getProductId(), payParams.getPayType(), payParams.getOrderID(), MNWSDK.getInstance().getUToken().getUserId());
            });
        } catch (Exception e) {
            // Reached only if posting the runnable throws; exceptions raised inside doBuy do not
            // arrive here.
            MNWSDK.getInstance().onResult(11, "支付失败,exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Needs initialization but not login or network. The listener gets code 79 with the
     * BillingResult text and the product details as pretty-printed JSON, or 80 if posting the
     * query throws. A null listener is allowed.
     */
    public void queryGoogleProducts(Activity context, List<String> productList, final CustomListener listener) {
        if (!isInited()) {
            Log.e(TAG, "查询商品详情，SDK未初始化");
            MNWSDK.getInstance().onResult(2, "The sdk is not inited.");
            initSDK(context);
            return;
        }

        try {
            MNWSDK.getInstance().runOnMainThread(() -> {
                Log.d(TAG, "开始查询商品详情");
                BillingService.getInstance().queryProductDetails(MNWSDK.getInstance().getContext(),productList, (billingResult, productDetailsList) -> {
                    Gson gson = new GsonBuilder().setPrettyPrinting().create();

                    if (listener != null)
                        listener.onSaleGoodsCallback(79, billingResult.toString() ,gson.toJson(productDetailsList));

                });
            });
        } catch (Exception e) {
            if (listener != null) listener.onSaleGoodsCallback(80, "查询商品详情,exception:" + e.getMessage() ,null);
            e.printStackTrace();
        }
    }

    /**
     * Both encoders build the same five-key JSON. JSONObject.put with a null value removes the
     * key, so a null token or name is left out instead of written as null. On JSONException the
     * keys added so far are returned.
     */
    private String encodeFBLoginResult(String openId, String thirdToken, String thirdUserName, String thirdUserNick, String packageName) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("thirdToken", thirdToken);
            jsonObject.put("openId", openId);
            jsonObject.put("thirdUserName", thirdUserName);
            jsonObject.put("thirdUserNick", thirdUserNick);
            jsonObject.put("packageName", packageName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }
    /**
     * Same layout as encodeFBLoginResult, except that the Google path passes given name and
     * display name as separate fields.
     */
    private String encodeGoogleLoginResult(String openId, String thirdToken, String thirdUserName, String thirdUserNick, String packageName) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("thirdToken", thirdToken);
            jsonObject.put("openId", openId);
            jsonObject.put("thirdUserName", thirdUserName);
            jsonObject.put("thirdUserNick", thirdUserNick);
            jsonObject.put("packageName", packageName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Example: after logout the state is 4, so isInited is true and isLogined is false. During a
     * login, state 5 also counts as initialized.
     */
    public boolean isInited() {
        return UConfigs.state >= 3;
    }

    public boolean isLogined() {
        return UConfigs.state >= 6;
    }


    /***
     * 实名认证接口
     */
    public void realNameRegister(Activity ctx) {
        // Same guards, codes and retries as pay; when they pass, the runnable only logs on the
        // main thread.
        if (!isInited()) {
            Log.e(TAG, "调用实名认证接口时，SDK未初始化");
            MNWSDK.getInstance().onResult(2, "The sdk is not inited.");
            initSDK(ctx);
            return;
        }
        if (!isLogined()) {
            Log.e(TAG, "调用实名认证接口时，用户未登录");
            MNWSDK.getInstance().onResult(5, "the user not logined.");
            loginCustom(ctx, mLoginCustomData);
            return;
        }

        if (!SDKTools.isNetworkAvailable(ctx)) {
            Log.e(TAG, "调用实名认证接口时，网络连接异常");
            MNWSDK.getInstance().onResult(0, "The network now is unavailable");
            return;
        }

        MNWSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "开始调用渠道实名认证接口");
            }
        });
    }

    /***
     * queryAntiAddiction - 游戏防沉迷查询接口
     */
    public void queryAntiAddiction(Activity ctx) {
        // Uses the same guard order, codes and retries as realNameRegister.
        if (!isInited()) {
            Log.e(TAG, "调用实名认证查询接口时，SDK未初始化");
            MNWSDK.getInstance().onResult(2, "The sdk is not inited.");
            initSDK(ctx);
            return;
        }
        if (!isLogined()) {
            Log.e(TAG, "调用实名认证查询接口时，用户未登录");
            MNWSDK.getInstance().onResult(5, "the user not logined.");
            loginCustom(ctx, mLoginCustomData);
            return;
        }

        if (!SDKTools.isNetworkAvailable(ctx)) {
            Log.e(TAG, "调用实名认证查询接口时，网络连接异常");
            MNWSDK.getInstance().onResult(0, "The network now is unavailable");
            return;
        }

        MNWSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "开始调用渠道实名认证查询接口");
            }
        });
    }


    /***
     * 第三方账号绑定接口
     */
    public void thirdAccountBind(String param1, String param2) {
    }

    /**
     * 切换账号接口
     * switchAccount
     */
    public void switchAccount(Activity ctx) {
        // This always reports 8 and calls onLogout, even when no user is logged in; state becomes 4
        // only once the SDK is initialized.
        Log.d(TAG, " 切换账号成功");
        if (isInited()) {
            UConfigs.state = 4;
        }
        MNWSDK.getInstance().onResult(8, "切换账号成功");
        MNWSDK.getInstance().onLogout();
    }
}
