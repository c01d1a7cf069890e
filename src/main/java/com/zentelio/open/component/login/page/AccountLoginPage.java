/*
 * Drives the account-and-password login form inside a shared root view. The base constructor calls
 * initViews to bind the fields and then setupListeners to wire them, so the view fields are
 * already filled before this constructor's own body runs. Typing in either field recomputes
 * whether the login button is enabled. A click validates the agreement and then the trimmed
 * account and password, and only on success hands the texts to the view model. The three links ask
 * the page-switch listener to show the forgot-password, register or phone-login page.
 */
package com.zentelio.open.component.login.page;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zentelio.open.component.login.LoginDialog;
import com.zentelio.open.component.login.viewmodel.LoginViewModel;
import com.zentelio.open.component.view.ClearEditText;
import com.zentelio.open.login.R;

/**
 * 账号登录页面
 */
public class AccountLoginPage extends BaseLoginPage {

    /**
     * Keep these fields without initializers: an initializer would run after the super constructor
     * has set the field through initViews and would put it back to null.
     */
    private ClearEditText cetAccount;
    private ClearEditText cetPassword;
    private TextView btnLogin;
    private TextView tvForgotPassword;
    private TextView tvCreateAccount;
    private TextView tvOtherLogin;

    public AccountLoginPage(View rootView, LoginViewModel viewModel, LoginDialog.OnPageSwitchListener pageSwitchListener) {
        super(rootView, viewModel, pageSwitchListener);
    }

    @Override
    protected void initViews() {
        cetAccount = findViewById(R.id.cetAccount);
        cetPassword = findViewById(R.id.cetPassword);
        btnLogin = findViewById(R.id.btnAccountLogin);
        tvForgotPassword = findViewById(R.id.tvForgotPassword);
        tvCreateAccount = findViewById(R.id.tvCreateAccount);
        tvOtherLogin = findViewById(R.id.tvOtherLogin);
    }

    @Override
    protected void setupListeners() {
        btnLogin.setOnClickListener(v -> {
            if (validateInput()) {
                // The view model receives the untrimmed texts; trimming is used only for the
                // emptiness checks in validateInput.
                viewModel.loginWithAccount(cetAccount.getText(), cetPassword.getText());
            }
        });

        tvForgotPassword.setOnClickListener(v -> {
            // A null listener makes the link do nothing instead of failing.
            if (pageSwitchListener != null) {
                pageSwitchListener.onSwitchToPage(LoginDialog.PAGE_FORGOT_PASSWORD);
            }
        });

        tvCreateAccount.setOnClickListener(v -> {
            if (pageSwitchListener != null) {
                pageSwitchListener.onSwitchToPage(LoginDialog.PAGE_REGISTER);
            }
        });

        tvOtherLogin.setOnClickListener(v -> {
            if (pageSwitchListener != null) {
                pageSwitchListener.onSwitchToPage(LoginDialog.PAGE_PHONE_LOGIN);
            }
        });

        cetAccount.setOnTextChangeListener(text -> updateButtonState());
        cetPassword.setOnTextChangeListener(text -> updateButtonState());
    }

    @Override
    protected boolean validateInput() {
        // The agreement is checked first, so an unchecked box shows only its own toast even when
        // both fields are empty.
        if (!validateAgreement()) {
            return false;
        }

        String account = cetAccount.getText().trim();
        String password = cetPassword.getText().trim();

        if (TextUtils.isEmpty(account)) {
            showToast("请输入账号");
            return false;
        }

        if (TextUtils.isEmpty(password)) {
            showToast("请输入密码");
            return false;
        }

        return true;
    }

    @Override
    public void updateButtonState() {
        // Returns early when any view was not bound, so a call from reset or a text callback does
        // nothing rather than failing.
        if (btnLogin == null || cetAccount == null || cetPassword == null) {
            return;
        }
        String account = cetAccount.getText();
        String password = cetPassword.getText();
        // Uses the raw text: a password of three spaces enables the button, but validateInput
        // trims it to "" and shows the password toast instead of logging in.
        boolean enabled = !TextUtils.isEmpty(account) && !TextUtils.isEmpty(password);
        btnLogin.setEnabled(enabled);
    }

    @Override
    public void clearListeners() {
        clearEditTextListener(cetAccount);
        clearEditTextListener(cetPassword);
        clearClickListener(btnLogin);
        clearClickListener(tvForgotPassword);
        clearClickListener(tvCreateAccount);
        clearClickListener(tvOtherLogin);
    }

    @Override
    public void reset() {
        resetEditText(cetAccount);
        resetEditText(cetPassword);
        // The button state is set explicitly after the fields are cleared, which leaves it
        // disabled.
        updateButtonState();
    }
}
