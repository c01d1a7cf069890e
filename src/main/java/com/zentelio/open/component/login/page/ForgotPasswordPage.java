/*
 * Drives the password-reset form with account, phone and verification-code fields. Sending a code
 * first requires the phone field to validate, then asks the view model to send a reset code for
 * the account text, and the code field's countdown starts only in the success callback. Submit
 * checks the agreement, the trimmed account, the phone and the code in that order. It stops at the
 * first failure with a single toast and passes the account and code to forgotPassword. The back
 * link returns to password login, and hideBackToLogin can hide it.
 */
package com.zentelio.open.component.login.page;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zentelio.open.component.login.LoginDialog;
import com.zentelio.open.component.login.viewmodel.LoginViewModel;
import com.zentelio.open.component.view.ClearEditText;
import com.zentelio.open.login.R;
import com.zentelio.open.login.util.VerifyUtil;

/**
 * 忘记密码页面
 */
public class ForgotPasswordPage extends BaseLoginPage {

    private ClearEditText cetForgotAccount;
    private ClearEditText cetForgotPhone;
    private ClearEditText cetForgotVerifyCode;
    private TextView btnForgotSubmit;
    private TextView tvBackToLogin;

    public ForgotPasswordPage(View rootView, LoginViewModel viewModel, LoginDialog.OnPageSwitchListener pageSwitchListener) {
        super(rootView, viewModel, pageSwitchListener);
    }

    @Override
    protected void initViews() {
        cetForgotAccount = findViewById(R.id.cetForgotAccount);
        cetForgotPhone = findViewById(R.id.cetForgotPhone);
        cetForgotVerifyCode = findViewById(R.id.cetForgotVerifyCode);
        btnForgotSubmit = findViewById(R.id.btnForgotSubmit);
        tvBackToLogin = findViewById(R.id.tvBackToLogin);

        // Enabled during the super constructor's call to initViews, before the send-code listener
        // below is attached.
        cetForgotPhone.enablePhoneValidation(true);

        // 设置验证码发送点击监听器
        if (cetForgotVerifyCode != null) {
            cetForgotVerifyCode.setOnSendCodeClickListener(() -> {
                // 验证手机号
                String phone = cetForgotPhone.getText();
                // Only the phone field gates sending; the request itself is keyed by the account
                // field.
                if (validatePhoneNumber(phone)) {
                    sendVerifyCode();
                }
            });
        }
    }

    private void sendVerifyCode() {
        // Sends the untrimmed account text, and an empty account is not rejected at this point.
        viewModel.sendResetPwdVerifyCode(
                cetForgotAccount.getText(),
                () -> {
                    // 发送成功，开始倒计时
                    if (cetForgotVerifyCode != null) {
                        // The countdown starts only after a reported success, so a failed send
                        // leaves the code field idle.
                        cetForgotVerifyCode.startCountDown();
                    }
                }
        );
    }

    @Override
    protected void setupListeners() {
        btnForgotSubmit.setOnClickListener(v -> {
            if (validateInput()) {
                // The phone is validated in validateInput but is not part of this call.
                viewModel.forgotPassword(cetForgotAccount.getText(), cetForgotVerifyCode.getText());
            }
        });
        tvBackToLogin.setOnClickListener(v -> {
            if (pageSwitchListener != null) {
                pageSwitchListener.onSwitchToPage(LoginDialog.PAGE_PASSWORD_LOGIN);
            }
        });

        // 添加输入框变化监听
        cetForgotAccount.setOnTextChangeListener(text -> updateButtonState());
        cetForgotPhone.setOnTextChangeListener(text -> updateButtonState());
        cetForgotVerifyCode.setOnTextChangeListener(text -> updateButtonState());
    }

    /**
     * 隐藏返回登录按钮
     */
    public void hideBackToLogin() {
        // There is no null check, so this requires initViews to have bound the link;
        // clearListeners still detaches its click listener while it is hidden.
        tvBackToLogin.setVisibility(View.GONE);
    }

    @Override
    protected boolean validateInput() {
        if (!validateAgreement()) {
            return false;
        }

        // The trimmed copies are used only for the checks; submission reads the raw fields again.
        String account = cetForgotAccount.getText().trim();
        String phone = cetForgotPhone.getText().trim();
        String verifyCode = cetForgotVerifyCode.getText().trim();

        if (TextUtils.isEmpty(account)) {
            showToast("请输入账号");
            return false;
        }

        // Calls VerifyUtil directly instead of validatePhoneNumber but shows the same toast, here
        // applied to the trimmed phone.
        if (!VerifyUtil.isValidPhoneNumber(phone, true)) {
            showToast("请输入正确的手机号");
            return false;
        }

        // The code must be non-empty after trimming; its format is not checked.
        if (TextUtils.isEmpty(verifyCode)) {
            showToast("请输入验证码");
            return false;
        }

        return true;
    }

    @Override
    public void updateButtonState() {
        if (btnForgotSubmit == null || cetForgotAccount == null || cetForgotPhone == null || cetForgotVerifyCode == null) {
            return;
        }
        String account = cetForgotAccount.getText();
        String phone = cetForgotPhone.getText();
        String verifyCode = cetForgotVerifyCode.getText();
        // All three raw fields must be non-empty. For example, account "a", phone "1" and code " "
        // enable the button, and validateInput then rejects the phone before it reaches the blank
        // code.
        boolean enabled = !TextUtils.isEmpty(account) && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(verifyCode);
        btnForgotSubmit.setEnabled(enabled);
    }

    @Override
    public void clearListeners() {
        clearEditTextListener(cetForgotAccount);
        clearEditTextListener(cetForgotPhone);
        clearEditTextListener(cetForgotVerifyCode);
        clearClickListener(btnForgotSubmit);
        clearClickListener(tvBackToLogin);
    }

    @Override
    public void reset() {
        resetEditText(cetForgotAccount);
        resetEditText(cetForgotPhone);
        resetEditText(cetForgotVerifyCode);
        // Clearing all three fields and then recomputing leaves the submit button disabled.
        updateButtonState();
    }
}
