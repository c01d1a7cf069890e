/*
 * Turns each login-flow action into a UserRepository request and turns its outcome into LiveData.
 * startOperation shows the loading layer and numbers the request; the callback factories route
 * results through deliver, so only the current request's outcome is applied, on the main thread,
 * as a toast plus a LoginState on success. Password recovery keeps state between calls:
 * forgotPassword must succeed before resetPassword has an account and code to send. logout
 * additionally clears the cached user data and notifies the SDK.
 */
package com.zentelio.open.component.login.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.zentelio.open.component.login.LoginDialog;
import com.zentelio.open.component.login.state.LoginState;
import com.zentelio.open.component.user.repository.UserRepository;
import com.zentelio.open.login.util.DataStoreSecurityUtil;
import com.lorvera.rhsdk.MNWSDK;
import com.lorvera.rhsdk.plugin.IMNWEventResponse;
import com.lorvera.rhsdk.recreate.base.MiniResponse;
import com.lorvera.rhsdk.verify.UToken;

import org.json.JSONException;

/**
 * The view model of the login dialog and the user center. Every request goes through
 * UserRepository: loading first, then a toast on failure, or the success message followed by the
 * state the dialog acts on.
 */
public class LoginViewModel extends BaseViewModel {
    /**
     * Observed by the dialogs. LiveData keeps the last value, so an observer that attaches later
     * receives the most recent state again.
     */
    private final MutableLiveData<LoginState> loginState = new MutableLiveData<>();
    private final UserRepository repository = new UserRepository();
    /** The account and code checked by forgotPassword; resetPassword sends them again. */
    private String resetAccount;
    private String resetCode;

    /**
     * The success handler that callback runs with the repository's result, after the success toast
     * has been posted.
     */
    private interface OnResult<T> {
        void onResult(T result);
    }

    public LiveData<LoginState> getLoginState() {
        return loginState;
    }

    public void loginWithPhone(String phone, String verifyCode) {
        // The request is numbered before it is sent, so a newer request or a cancel turns this
        // request's late callback into a no-op.
        int op = startOperation("登录中...");
        try {
            repository.phoneLogin(phone, verifyCode, tokenCallback(op, "登录成功", false));
        } catch (JSONException e) {
            showError(e.getMessage());
        }
    }

    public void loginWithAccount(String account, String password) {
        int op = startOperation("登录中...");
        try {
            repository.accountLogin(account, password, tokenCallback(op, "登录成功", false));
        } catch (JSONException e) {
            showError(e.getMessage());
        }
    }

    /** RegisterPage has already matched the confirmation; the repository takes the password once. */
    public void register(String account, String password, String confirmPassword) {
        // startOperation runs as an argument, so the loading layer appears before the repository
        // call; confirmPassword is not passed on.
        repository.register(account, password, tokenCallback(startOperation("注册中..."), "注册成功", true));
    }

    public void sendLoginVerifyCode(String phone, Runnable onSent) {
        // onSent runs only after the current request succeeds, and the result value is ignored.
        repository.sendPhoneRegOrLoginVCode(phone, callback(startOperation("发送中..."), "验证码已发送", r -> onSent.run()));
    }

    public void sendResetPwdVerifyCode(String account, Runnable onSent) {
        repository.sendPwdResetVCode(account, callback(startOperation("发送中..."), "验证码已发送", r -> onSent.run()));
    }

    public void sendBindPhoneVerifyCode(String unifiedToken, String phone, Runnable onSent) {
        repository.sendBindPhoneVCode(unifiedToken, phone, callback(startOperation("发送中..."), "验证码已发送", r -> onSent.run()));
    }

    public void forgotPassword(String account, String verifyCode) {
        repository.verifyForgotPasswordCode(account, verifyCode, callback(startOperation("验证中..."), "验证成功", r -> {
            // The pair is saved only after the code is accepted, so a failed verification keeps
            // the previous pair.
            resetAccount = account;
            resetCode = verifyCode;
            loginState.setValue(new LoginState.NavigateToPage(LoginDialog.PAGE_RESET_PASSWORD));
        }));
    }

    public void resetPassword(String newPassword) {
        // Requires an earlier successful forgotPassword; without one, resetAccount and resetCode
        // are still null here.
        repository.resetPassword(resetAccount, newPassword, resetCode, callback(startOperation("提交中..."), "密码已重置", r ->
                loginState.setValue(new LoginState.NavigateToPage(LoginDialog.PAGE_PASSWORD_LOGIN))));
    }

    public void bindPhone(String unifiedToken, String verifyCode) {
        repository.bindPhone(unifiedToken, verifyCode, callback(startOperation("绑定中..."), "绑定成功", r -> {
            // The login dialog closes on BindSuccess; the user center, which ignores it, goes
            // back to its first page on the login page index.
            loginState.setValue(new LoginState.BindSuccess());
            loginState.setValue(new LoginState.NavigateToPage(LoginDialog.PAGE_PASSWORD_LOGIN));
        }));
    }

    /**
     * A successful logout also drops the cached token, so the next unified login asks again, and
     * tells the game through the SDK's own logout route.
     */
    public void logout() {
        int op = startOperation("退出中...");
        repository.logout(new IMNWEventResponse<MiniResponse<Void>>() {
            @Override
            public void onSucceed(MiniResponse<Void> response) {
                deliver(op, () -> {
                    // A delivered response can still report failure; in that case the server's
                    // message is shown and the cached data is kept.
                    if (!response.isSuccess()) {
                        showError(response.getErrorMsg());
                        return;
                    }
                    // The cached user data is cleared before LogoutSuccess is posted and before
                    // the SDK is told, so both see the data already removed.
                    DataStoreSecurityUtil.clearData(MNWSDK.getInstance().getApplication(), DataStoreSecurityUtil.InnerConstant.KEY_USER_DATA);
                    showSuccess("已退出登录");
                    loginState.setValue(new LoginState.LogoutSuccess());
                    MNWSDK.getInstance().onLogout();
                });
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                deliver(op, () -> showError(errorMsg));
            }
        });
    }

    private IMNWEventResponse<UToken> tokenCallback(int op, String successMessage, boolean isRegister) {
        // Wraps the token in Success together with the register flag.
        return callback(op, successMessage, uToken -> loginState.setValue(new LoginState.Success(uToken, isRegister)));
    }

    /**
     * Both outcomes go through deliver with the same op, so a stale or cancelled request shows
     * neither its toast nor its state. On success the toast is posted before onSuccess, so the
     * state follows the message.
     */
    private <T> IMNWEventResponse<T> callback(int op, String successMessage, OnResult<T> onSuccess) {
        return new IMNWEventResponse<T>() {
            @Override
            public void onSucceed(T result) {
                deliver(op, () -> {
                    showSuccess(successMessage);
                    onSuccess.onResult(result);
                });
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // Only the message reaches the UI; errorCode is dropped.
                deliver(op, () -> showError(errorMsg));
            }
        };
    }
}
