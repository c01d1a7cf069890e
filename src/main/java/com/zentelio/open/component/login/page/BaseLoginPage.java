/*
 * Provides the shared base for every login-dialog page. It keeps the root view, view model,
 * page-switch listener and agreement checkbox, then calls the subclass hooks initViews and
 * setupListeners from its constructor, in that order. Subclasses use the helpers here to look up
 * views, show toasts, check the agreement and phone number, and, on teardown or reset, null out
 * listeners and clear fields.
 */
package com.zentelio.open.component.login.page;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.zentelio.open.component.login.LoginDialog;
import com.zentelio.open.component.login.viewmodel.LoginViewModel;
import com.zentelio.open.component.view.ClearEditText;
import com.zentelio.open.login.R;
import com.zentelio.open.login.util.VerifyUtil;

/**
 * 登录页面基类
 */
public abstract class BaseLoginPage {
    protected final View rootView;
    protected final LoginViewModel viewModel;
    protected final LoginDialog.OnPageSwitchListener pageSwitchListener;
    /**
     * Looked up before initViews runs, so subclasses can use it during their own setup; it is null
     * if the layout has no such view.
     */
    protected final CheckBox cbAgreement;

    public BaseLoginPage(View rootView, LoginViewModel viewModel, LoginDialog.OnPageSwitchListener pageSwitchListener) {
        this.rootView = rootView;
        this.viewModel = viewModel;
        this.pageSwitchListener = pageSwitchListener;
        this.cbAgreement = rootView.findViewById(R.id.cbAgreement);
        // These run before any subclass constructor body or field initializer, so the hooks may
        // only rely on state set here or inside the hooks themselves.
        initViews();
        setupListeners();
    }

    /**
     * 初始化视图组件
     */
    protected abstract void initViews();

    /**
     * 设置监听器
     */
    protected abstract void setupListeners();

    /**
     * 验证输入内容
     *
     * @return 验证是否通过
     */
    protected boolean validateInput() {
        // The default accepts everything; pages that submit data override it.
        return true;
    }

    /**
     * 获取视图
     */
    protected <T extends View> T findViewById(int id) {
        // The return type is inferred from the assignment target, so a mismatched target type
        // fails with a ClassCastException at that assignment.
        return rootView.findViewById(id);
    }

    /**
     * 显示提示信息
     */
    protected void showToast(String message) {
        Toast.makeText(rootView.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 更新按钮状态
     */
    public abstract void updateButtonState();

    /**
     * 清除监听器
     */
    public void clearListeners() {
        // 子类实现
    }

    /**
     * 重置页面
     */
    public void reset() {
        // 子类实现
    }

    /**
     * 清除EditText的文本变化监听器
     */
    protected void clearEditTextListener(ClearEditText editText) {
        if (editText != null) {
            // Dropping the listener means the view no longer holds a lambda that refers back to
            // this page.
            editText.setOnTextChangeListener(null);
        }
    }

    /**
     * 清除View的点击监听器
     */
    protected void clearClickListener(View view) {
        if (view != null) {
            view.setOnClickListener(null);
        }
    }

    /**
     * 重置ClearEditText
     */
    protected void resetEditText(ClearEditText editText) {
        if (editText != null) {
            editText.setText("");
        }
    }

    /**
     * 验证用户协议是否已勾选
     *
     * @return 是否已勾选
     */
    protected boolean validateAgreement() {
        // A missing checkbox counts as not agreed, so validation fails with the toast rather than
        // passing silently.
        if (cbAgreement == null || !cbAgreement.isChecked()) {
            showToast("请阅读并同意用户协议和隐私政策");
            return false;
        }
        return true;
    }

    /**
     * 验证手机号
     *
     * @param phone 手机号码
     * @return true表示验证通过，false表示验证失败
     */
    protected boolean validatePhoneNumber(String phone) {
        // The toast is shown here on failure, so callers only need to act on the boolean.
        if (!VerifyUtil.isValidPhoneNumber(phone, true)) {
            showToast("请输入正确的手机号");
            return false;
        }
        return true;
    }
}
