/*
 * Drives phone-number login with a verification code. The send-code action validates the phone
 * number, calls sendLoginVerifyCode, and starts the code field's countdown only in the success
 * callback. Submit requires the agreement and a valid phone number, then passes the phone and code
 * to loginWithPhone. The other-login link switches to the password login page, and text changes in
 * either field recompute whether the login button is enabled.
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
 * 手机号登录页面
 */
public class PhoneLoginPage extends BaseLoginPage {

    private ClearEditText cetPhone;
    private ClearEditText cetVerifyCode;
    private TextView btnLogin;
    private TextView tvOtherLogin;

    public PhoneLoginPage(View rootView, LoginViewModel viewModel, LoginDialog.OnPageSwitchListener pageSwitchListener) {
        super(rootView, viewModel, pageSwitchListener);
    }

    @Override
    protected void initViews() {
        cetPhone = findViewById(R.id.cetPhone);
        cetVerifyCode = findViewById(R.id.cetPhoneVerifyCode);
        btnLogin = findViewById(R.id.btnPhoneLogin);
        tvOtherLogin = findViewById(R.id.tvOtherLogin);

        // Enabled before the send-code and text listeners are attached, during the super
        // constructor's call to initViews.
        cetPhone.enablePhoneValidation(true);

        // 设置验证码发送点击监听器
        if (cetVerifyCode != null) {
            cetVerifyCode.setOnSendCodeClickListener(() -> {
                // 验证手机号
                String phone = cetPhone.getText();
                // An invalid number produces the base-class toast, and no code is requested.
                if (validatePhoneNumber(phone)) {
                    sendVerifyCode();
                }
            });
        }
    }

    @Override
    public void clearListeners() {
        clearEditTextListener(cetPhone);
        clearEditTextListener(cetVerifyCode);
        // Unlike the other pages, this also detaches the send-code listener, whose lambda reads
        // cetPhone and calls back into this page.
        if (cetVerifyCode != null) {
            cetVerifyCode.setOnSendCodeClickListener(null);
        }
        clearClickListener(btnLogin);
        clearClickListener(tvOtherLogin);
    }

    @Override
    public void reset() {
        resetEditText(cetPhone);
        resetEditText(cetVerifyCode);
        // Clearing both fields and then recomputing leaves the login button disabled.
        updateButtonState();
    }

    @Override
    protected boolean validateInput() {
        // Only the agreement and the phone are checked. An empty code is blocked only by the
        // disabled button, because updateButtonState requires both fields to be non-empty.
        if (!validateAgreement()) {
            return false;
        }

        // 验证手机号（使用基类方法）
        return validatePhoneNumber(cetPhone.getText());
    }

    private void sendVerifyCode() {
        viewModel.sendLoginVerifyCode(
                cetPhone.getText(),
                () -> {
                    // 发送成功，开始倒计时
                    if (cetVerifyCode != null) {
                        // The countdown starts only on success; a failed send leaves the field
                        // without a countdown.
                        cetVerifyCode.startCountDown();
                    }
                }
        );
    }

    @Override
    protected void setupListeners() {
        btnLogin.setOnClickListener(v -> {
            if (validateInput()) {
                // Passes the untrimmed phone and code; the phone was validated by
                // validatePhoneNumber.
                viewModel.loginWithPhone(cetPhone.getText(), cetVerifyCode.getText());
            }
        });

        tvOtherLogin.setOnClickListener(v -> {
            if (pageSwitchListener != null) {
                pageSwitchListener.onSwitchToPage(LoginDialog.PAGE_PASSWORD_LOGIN);
            }
        });

        // 添加输入框变化监听
        if (cetPhone != null) {
            cetPhone.setOnTextChangeListener(text -> updateButtonState());
        }
        if (cetVerifyCode != null) {
            cetVerifyCode.setOnTextChangeListener(text -> updateButtonState());
        }
    }

    @Override
    public void updateButtonState() {
        if (btnLogin == null || cetPhone == null || cetVerifyCode == null) {
            return;
        }
        String phone = cetPhone.getText();
        String verifyCode = cetVerifyCode.getText();
        // The raw text is used, so a code of " " enables the button, and the view model receives
        // that blank code unchanged.
        boolean enabled = !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(verifyCode);
        btnLogin.setEnabled(enabled);
    }
}
