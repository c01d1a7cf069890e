/*
 * Drives the form that binds a phone number to the session whose unified token the SDK holds. The
 * send-code action on the code field validates the phone number, asks the view model to send a
 * bind code with the token and phone, and starts the field's countdown only from the success
 * callback. Submit validates the phone and then the code, and calls bindPhone with the token and
 * the code. Unlike the login and reset pages, this page's validation does not check the agreement
 * checkbox.
 */
package com.zentelio.open.component.login.page;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zentelio.open.component.login.LoginDialog;
import com.zentelio.open.component.login.viewmodel.LoginViewModel;
import com.zentelio.open.component.view.ClearEditText;
import com.zentelio.open.login.R;
import com.lorvera.rhsdk.MNWSDK;

/**
 * 绑定手机页面
 */
public class BindPhonePage extends BaseLoginPage {

    private ClearEditText cetBindPhone;
    private ClearEditText cetBindVerifyCode;
    private TextView btnBindSubmit;

    public BindPhonePage(View rootView, LoginViewModel viewModel, LoginDialog.OnPageSwitchListener pageSwitchListener) {
        super(rootView, viewModel, pageSwitchListener);
    }

    @Override
    protected void initViews() {
        cetBindPhone = findViewById(R.id.cetBindPhone);
        cetBindVerifyCode = findViewById(R.id.cetBindVerifyCode);
        btnBindSubmit = findViewById(R.id.btnBindSubmit);

        // Enabled during the super constructor's call to initViews, before any listeners are
        // attached.
        cetBindPhone.enablePhoneValidation(true);

        // 设置验证码发送点击监听器
        if (cetBindVerifyCode != null) {
            cetBindVerifyCode.setOnSendCodeClickListener(() -> {
                // 验证手机号
                String phone = cetBindPhone.getText();
                // On an invalid number, validatePhoneNumber has already shown its toast, and no
                // request is sent.
                if (validatePhoneNumber(phone)) {
                    sendVerifyCode();
                }
            });
        }
    }

    private void sendVerifyCode() {
        // The token is read from the SDK singleton on every send rather than being cached in the
        // page.
        viewModel.sendBindPhoneVerifyCode(
                MNWSDK.getInstance().getUToken().getUnifiedToken(),
                cetBindPhone.getText(),
                () -> {
                    // 发送成功，开始倒计时
                    if (cetBindVerifyCode != null) {
                        // The countdown starts only when the view model reports success, so a
                        // failed send starts no countdown.
                        cetBindVerifyCode.startCountDown();
                    }
                }
        );
    }

    @Override
    protected void setupListeners() {
        btnBindSubmit.setOnClickListener(v -> {
            if (validateInput()) {
                // The phone is validated but not passed on; only the token and the code go to
                // bindPhone.
                viewModel.bindPhone(MNWSDK.getInstance().getUToken().getUnifiedToken(), cetBindVerifyCode.getText());
            }
        });

        // 添加输入框变化监听
        cetBindPhone.setOnTextChangeListener(text -> updateButtonState());
        cetBindVerifyCode.setOnTextChangeListener(text -> updateButtonState());
    }

    @Override
    protected boolean validateInput() {
        // 验证手机号
        if (!validatePhoneNumber(cetBindPhone.getText())) {
            return false;
        }

        // 验证验证码
        if (TextUtils.isEmpty(cetBindVerifyCode.getText())) {
            showToast("请输入验证码");
            return false;
        }
        return true;
    }

    @Override
    public void updateButtonState() {
        if (btnBindSubmit == null || cetBindPhone == null || cetBindVerifyCode == null) {
            return;
        }
        String phone = cetBindPhone.getText();
        String verifyCode = cetBindVerifyCode.getText();
        // Both fields only need to be non-empty here; the phone format is checked when the button
        // is clicked.
        boolean enabled = !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(verifyCode);
        btnBindSubmit.setEnabled(enabled);
    }

    @Override
    public void clearListeners() {
        clearEditTextListener(cetBindPhone);
        clearEditTextListener(cetBindVerifyCode);
        clearClickListener(btnBindSubmit);
    }

    @Override
    public void reset() {
        resetEditText(cetBindPhone);
        resetEditText(cetBindVerifyCode);
        // Clearing both fields and then recomputing leaves the submit button disabled.
        updateButtonState();
    }
}
