package com.lorvera.rhsdk.plugin;

import com.lorvera.rhsdk.MNWSDK;
import com.lorvera.rhsdk.recreate.account.AccountCallback;
import com.lorvera.rhsdk.recreate.account.MiniAccountTaskClient;
import com.lorvera.rhsdk.verify.UToken;
import com.zentelio.open.login.util.WrapJson;

import java.util.Map;

/**
 * The user plugin: the SDK's own account and phone logins.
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
}
