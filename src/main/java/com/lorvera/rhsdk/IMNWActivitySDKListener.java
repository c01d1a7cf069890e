/*
 * Implemented by the game and given to MNWSDK.setSDKListener; MNWSDK passes results, auth tokens,
 * logouts and account switches through it while one is set.
 */
package com.lorvera.rhsdk;

import com.lorvera.rhsdk.verify.URealNameInfo;
import com.lorvera.rhsdk.verify.UToken;

/**
 * The game's listener of MNWSDK results.
 */
public interface IMNWActivitySDKListener {
    void onLoginResult(String info);

    void onAuthResult(UToken uToken);

    void onSwitchAccount();

    void onSwitchAccount(String info);

    void onLogout();

    void onRealNameResult(URealNameInfo realNameInfo);

    void onSureQuitResult();

    void onCancelQuitResult();

    void onResult(int code, String msg);
}
