package com.lorvera.rhsdk.recreate.account;

import com.lorvera.rhsdk.MNWSDK;
import com.lorvera.rhsdk.bean.UConfigs;
import com.lorvera.rhsdk.plugin.IMNWEventResponse;
import com.lorvera.rhsdk.recreate.base.MiniResponse;
import com.lorvera.rhsdk.verify.UToken;
import com.zentelio.smarttask.base.ISmartCallback;

/**
 * Turns an account server answer into the SDK callback: the data on success, the server's code
 * and message on failure, and -1 with the error's message when the request itself failed. A
 * successful login (or register, which logs in) makes the token the SDK's current one.
 */
public class AccountCallback<T> implements ISmartCallback<MiniResponse<T>> {
    private final IMNWEventResponse<T> callback;
    private final boolean login;

    public AccountCallback(IMNWEventResponse<T> callback, boolean login) {
        this.callback = callback;
        this.login = login;
    }

    @Override
    public void onSucceed(MiniResponse<T> response) {
        if (!response.isSuccess()) {
            callback.onFailed(response.getCode(), response.getErrorMsg());
            return;
        }
        if (login) {
            UConfigs.state = 6;
            MNWSDK.getInstance().setAuthResult((UToken) response.getData());
        }
        callback.onSucceed(response.getData());
    }

    @Override
    public void onFailed(Throwable error) {
        callback.onFailed(-1, error.getMessage());
    }
}
