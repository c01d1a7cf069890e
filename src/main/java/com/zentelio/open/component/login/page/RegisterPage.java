/*
 * Drives account registration with account, password and confirm-password fields. initViews turns
 * on field-level validation for the account and password inputs. On submit, validateInput checks
 * the agreement, matches the trimmed account and password against regular expressions, then
 * compares the passwords, and only a full pass calls register with the three raw texts. Typing in
 * any field recomputes whether the register button is enabled, and the go-to-login link switches
 * to password login.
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
 * 注册页面
 */
public class RegisterPage extends BaseLoginPage {

    private ClearEditText cetRegisterAccount;
    private ClearEditText cetRegisterPassword;
    private ClearEditText cetRegisterConfirmPassword;
    private TextView btnRegister;
    private TextView tvGoToLogin;

    public RegisterPage(View rootView, LoginViewModel viewModel, LoginDialog.OnPageSwitchListener pageSwitchListener) {
        super(rootView, viewModel, pageSwitchListener);
    }

    @Override
    protected void initViews() {
        cetRegisterAccount = findViewById(R.id.cetRegisterAccount);
        cetRegisterPassword = findViewById(R.id.cetRegisterPassword);
        cetRegisterConfirmPassword = findViewById(R.id.cetRegisterConfirmPassword);
        btnRegister = findViewById(R.id.btnRegister);
        tvGoToLogin = findViewById(R.id.tvGoToLogin);

        // Switched on during the super constructor's call to initViews, before any listener
        // exists.
        cetRegisterAccount.enableAccountValidation(true);
        cetRegisterPassword.enablePasswordValidation(true);
    }

    @Override
    protected void setupListeners() {
        btnRegister.setOnClickListener(v -> {
            if (validateInput()) {
                // The view model receives untrimmed texts, including the confirmation, even though
                // the checks used trimmed copies.
                viewModel.register(cetRegisterAccount.getText(), cetRegisterPassword.getText(), cetRegisterConfirmPassword.getText());
            }
        });

        tvGoToLogin.setOnClickListener(v -> {
            if (pageSwitchListener != null) {
                pageSwitchListener.onSwitchToPage(LoginDialog.PAGE_PASSWORD_LOGIN);
            }
        });

        // 添加输入框变化监听
        cetRegisterAccount.setOnTextChangeListener(text -> updateButtonState());
        cetRegisterPassword.setOnTextChangeListener(text -> updateButtonState());
        cetRegisterConfirmPassword.setOnTextChangeListener(text -> updateButtonState());
    }

    @Override
    protected boolean validateInput() {
        // 验证用户协议
        if (!validateAgreement()) {
            return false;
        }

        // Trimming happens before the patterns run, so leading and trailing spaces never cause a
        // format failure.
        String account = cetRegisterAccount.getText().trim();
        String password = cetRegisterPassword.getText().trim();
        String confirmPassword = cetRegisterConfirmPassword.getText().trim();

        // 验证账号：必须是4-16位数字和字母的组合
        if (!account.matches("^(?=.*[a-zA-Z])[a-zA-Z0-9]{4,16}$")) {
            showToast("账号必须是4-16位数字和字母的组合");
            return false;
        }

        // 验证密码：必须是8-12位数字和字母的组合，区分大小写，英文字符≥1，数字≥1，可包含特殊符号
        if (!password.matches("^(?=.*[a-zA-Z])(?=.*[0-9])[!-~]{8,12}$")) {
            showToast("密码必须是8-12位包含字母和数字的组合");
            return false;
        }

        // 验证两次密码是否一致
        if (!password.equals(confirmPassword)) {
            showToast("两次输入的密码不一致");
            return false;
        }

        return true;
    }

    @Override
    public void updateButtonState() {
        if (btnRegister == null || cetRegisterAccount == null || cetRegisterPassword == null || cetRegisterConfirmPassword == null) {
            return;
        }
        String account = cetRegisterAccount.getText();
        String password = cetRegisterPassword.getText();
        String confirmPassword = cetRegisterConfirmPassword.getText();
        boolean enabled = !TextUtils.isEmpty(account) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(confirmPassword);
        // Only emptiness is checked here; the format rules apply on click, so an enabled button
        // can still end in a toast.
        btnRegister.setEnabled(enabled);
    }

    @Override
    public void clearListeners() {
        clearEditTextListener(cetRegisterAccount);
        clearEditTextListener(cetRegisterPassword);
        clearEditTextListener(cetRegisterConfirmPassword);
        clearClickListener(btnRegister);
        clearClickListener(tvGoToLogin);
    }

    @Override
    public void reset() {
        resetEditText(cetRegisterAccount);
        resetEditText(cetRegisterPassword);
        resetEditText(cetRegisterConfirmPassword);
        // Clearing all three fields and then recomputing leaves the register button disabled.
        updateButtonState();
    }
}
