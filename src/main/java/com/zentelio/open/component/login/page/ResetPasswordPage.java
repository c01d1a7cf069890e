/*
 * The second step of password recovery. It collects a new password twice, checks both entries
 * locally and passes the first to the view model's resetPassword, which pairs it with the account
 * and code saved by the earlier step. The submit button is enabled only while both fields hold
 * text, and this is recomputed on every text change. The back link asks the page-switch listener
 * for the password login page. clearListeners detaches the page's handlers and reset empties it
 * for reuse.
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
 * 重置密码页面。The account and code verified on the forgot-password page are kept by the view
 * model, so this page only collects the new password.
 */
public class ResetPasswordPage extends BaseLoginPage {

    private ClearEditText cetResetPassword;
    private ClearEditText cetResetConfirmPassword;
    private TextView btnResetSubmit;
    private TextView tvResetBackToLogin;

    public ResetPasswordPage(View rootView, LoginViewModel viewModel, LoginDialog.OnPageSwitchListener pageSwitchListener) {
        super(rootView, viewModel, pageSwitchListener);
    }

    @Override
    protected void initViews() {
        cetResetPassword = findViewById(R.id.cetResetPassword);
        cetResetConfirmPassword = findViewById(R.id.cetResetConfirmPassword);
        btnResetSubmit = findViewById(R.id.btnResetSubmit);
        tvResetBackToLogin = findViewById(R.id.tvResetBackToLogin);

        // Only the first field shows live error hints; the confirmation field is compared with it
        // only on submit.
        cetResetPassword.enablePasswordValidation(true);
    }

    @Override
    protected void setupListeners() {
        btnResetSubmit.setOnClickListener(v -> {
            // Validation still runs on click because non-empty fields can fail the pattern or
            // differ from each other.
            if (validateInput()) {
                viewModel.resetPassword(cetResetPassword.getText());
            }
        });

        tvResetBackToLogin.setOnClickListener(v -> {
            if (pageSwitchListener != null) {
                pageSwitchListener.onSwitchToPage(LoginDialog.PAGE_PASSWORD_LOGIN);
            }
        });

        cetResetPassword.setOnTextChangeListener(text -> updateButtonState());
        cetResetConfirmPassword.setOnTextChangeListener(text -> updateButtonState());
    }

    /**
     * The password rule and messages are RegisterPage's.
     */
    @Override
    protected boolean validateInput() {
        String password = cetResetPassword.getText().trim();
        String confirmPassword = cetResetConfirmPassword.getText().trim();

        // Eight to twelve printable ASCII characters from '!' to '~' (no space), with at least one
        // letter and one digit. "abcd1234" passes, "abcdefgh" fails for lack of a digit, and
        // "abc123" is too short.
        if (!password.matches("^(?=.*[a-zA-Z])(?=.*[0-9])[!-~]{8,12}$")) {
            showToast("密码必须是8-12位包含字母和数字的组合");
            return false;
        }

        // Both values are trimmed before comparing, so "abcd1234" and " abcd1234" count as equal.
        if (!password.equals(confirmPassword)) {
            showToast("两次输入的密码不一致");
            return false;
        }
        return true;
    }

    /**
     * 隐藏返回登录按钮
     */
    public void hideBackToLogin() {
        tvResetBackToLogin.setVisibility(View.GONE);
    }

    @Override
    public void updateButtonState() {
        // Guards against calls made before initViews has set the fields, while they are still
        // null.
        if (btnResetSubmit == null || cetResetPassword == null || cetResetConfirmPassword == null) {
            return;
        }
        // The text is checked untrimmed, so fields holding only spaces enable the button;
        // validateInput then rejects them.
        boolean enabled = !TextUtils.isEmpty(cetResetPassword.getText()) && !TextUtils.isEmpty(cetResetConfirmPassword.getText());
        btnResetSubmit.setEnabled(enabled);
    }

    @Override
    public void clearListeners() {
        clearEditTextListener(cetResetPassword);
        clearEditTextListener(cetResetConfirmPassword);
        clearClickListener(btnResetSubmit);
        clearClickListener(tvResetBackToLogin);
    }

    @Override
    public void reset() {
        resetEditText(cetResetPassword);
        resetEditText(cetResetConfirmPassword);
        updateButtonState();
    }
}
