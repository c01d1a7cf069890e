package com.lorvera.rhsdk.plugin;

import com.lorvera.rhsdk.CustomListener;
import com.lorvera.rhsdk.MNWSDK;
import com.lorvera.rhsdk.OverseasSDK;
import com.lorvera.rhsdk.UserExtraData;
import com.lorvera.rhsdk.recreate.account.AccountCallback;
import com.lorvera.rhsdk.recreate.account.MiniAccountTaskClient;
import com.lorvera.rhsdk.verify.UToken;
import com.zentelio.open.login.util.WrapJson;

import java.util.Arrays;
import java.util.Map;

/**
 * The user plugin: the SDK's own account and phone logins, and the channel's logins, logout, role
 * data and product query.
 */
public class MNWUser {
    private static final MNWUser INSTANCE = new MNWUser();

    private MNWUser() {
    }

    public static MNWUser getInstance() {
        return INSTANCE;
    }

    /**
     * loginJson is {"loginType":"OWN_ACCOUNT","accountNum","passWord"} or
     * {"loginType":"OWN_PHONE","phone","verifyCode","phoneAreaCode"}; it is sent to the server as
     * it is. On success the token becomes the SDK's current one.
     */
    public void ownLogin(String loginJson, IMNWEventResponse<UToken> callback) {
        MiniAccountTaskClient.getInstance(MNWSDK.getInstance().isIsTest())
                .ownLogin(WrapJson.jsonToObject(loginJson, Map.class), new AccountCallback<>(callback, true));
    }

    /** The channel's default login: the guest login. */
    public void login() {
        login("{\"loginType\":\"OVERSEAS_TOURISTS\"}");
    }

    /**
     * customDataJson is {"loginType":"FACEBOOK"|"GOOGLE"|"OVERSEAS_TOURISTS"|"VKID"}. Success
     * comes through MNWSDK.onAuthResult, failure through code 5.
     */
    public void login(String customDataJson) {
        OverseasSDK.getInstance().loginCustom(MNWSDK.getInstance().getContext(), customDataJson);
    }

    /** Reports 8 and onLogout, or 5 when no user is logged in. */
    public void logout() {
        OverseasSDK.getInstance().logout();
    }

    public void submitExtraData(UserExtraData extraData) {
        OverseasSDK.getInstance().submitExtendData(MNWSDK.getInstance().getContext(), extraData);
    }

    /** The listener gets 79 with the billing result text and the product details JSON. */
    public void querySaleProducts(String[] productIds, CustomListener listener) {
        OverseasSDK.getInstance().queryGoogleProducts(MNWSDK.getInstance().getContext(), Arrays.asList(productIds), listener);
    }
}
