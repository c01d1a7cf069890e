/*
 * Runs the login flow in a fixed-width, centered dialog whose six pages sit in one ViewFlipper and
 * share one LoginViewModel. newInstance packs the QQ and WeChat switches and the agreement list,
 * as JSON text, into the arguments. onViewCreated reads them back, builds a PageManager for page
 * switching and titles and an AgreementManager for the clickable agreement line, then resets to
 * the phone login page. Pages move between each other through the shared switch listener. The
 * observed LoginState can also switch pages, show the bind-phone guide after a registration, or
 * close the dialog, and closing removes the fragment from its parent manager before dismissing.
 */
package com.zentelio.open.component.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.zentelio.open.component.base.BaseDialogFragment;
import com.zentelio.open.component.dialog.AgreementWebViewDialog;
import com.zentelio.open.component.dialog.BindPhoneGuideDialog;
import com.zentelio.open.component.login.page.AccountLoginPage;
import com.zentelio.open.component.login.page.BindPhonePage;
import com.zentelio.open.component.login.page.ForgotPasswordPage;
import com.zentelio.open.component.login.page.PhoneLoginPage;
import com.zentelio.open.component.login.page.RegisterPage;
import com.zentelio.open.component.login.page.ResetPasswordPage;
import com.zentelio.open.component.login.state.LoginState;
import com.zentelio.open.component.login.viewmodel.LoginViewModel;
import com.zentelio.open.login.R;
import com.lorvera.rhsdk.verify.UToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialog extends BaseDialogFragment {

    /**
     * Argument keys written by newInstance and read in onViewCreated; the privacy list travels as
     * JSON text, not as a JSONArray.
     */
    private static final String ARG_QQ_LOGIN = "qq_login";
    private static final String ARG_WX_LOGIN = "wx_login";
    private static final String ARG_PRIVACY_LIST = "privacy_list";

    // 页面索引常量
    public static final int PAGE_PHONE_LOGIN = 0;
    public static final int PAGE_PASSWORD_LOGIN = 1;
    public static final int PAGE_REGISTER = 2;
    public static final int PAGE_FORGOT_PASSWORD = 3;
    public static final int PAGE_RESET_PASSWORD = 4;
    public static final int PAGE_BIND_PHONE = 5;

    /**
     * Scoped to this fragment through ViewModelProvider(this) and handed to every page, so all
     * pages share one login state.
     */
    private LoginViewModel viewModel;
    private PageManager pageManager;
    /**
     * Set from outside and cleared in release, so a delayed success that runs after release
     * reaches no listener.
     */
    private OnLoginSuccessListener onLoginSuccessListener;
    private AgreementManager agreementManager;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_login, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Bundle args = getArguments();
        // With no arguments at all both social logins are hidden, but arguments without the key
        // keep them: args null gives qqLogin false, while args present with no qq_login entry
        // gives the default true.
        final boolean qqLogin = args != null && args.getBoolean(ARG_QQ_LOGIN, true);
        final boolean wxLogin = args != null && args.getBoolean(ARG_WX_LOGIN, true);
        final String privacyList = args != null ? args.getString(ARG_PRIVACY_LIST) : null;
        // Needs viewModel already set by setupViewModel, since every page is built with it here;
        // the manager must exist before initViews and reset, which use it.
        pageManager = new PageManager(view, viewModel);
        agreementManager = new AgreementManager(view, privacyList);
        initViews(view, qqLogin, wxLogin);
        // Each showing starts on the phone login page with the agreement box unchecked.
        reset();
    }


    @Override
    protected void setupViewModel() {
        viewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        // States that arrive while isShowing is false are dropped in handleLoginState rather than
        // queued.
        viewModel.getLoginState().observe(lifecycleOwner, this::handleLoginState);
    }

    @Override
    public LoginViewModel getViewModel() {
        return viewModel;
    }

    /**
     * 初始化视图
     */
    private void initViews(@NonNull View view, boolean qqLogin, boolean wxLogin) {
        ImageView ivClose = view.findViewById(R.id.ivClose);
        // Closing goes through the overridden dismiss, which also removes the fragment.
        ivClose.setOnClickListener(v -> dismiss());
        ImageView ivLoginAccount = view.findViewById(R.id.ivLoginAccount);
        // The account icon jumps to the password page and the other-login link returns to phone
        // login; both update the title through switchToPage.
        ivLoginAccount.setOnClickListener(v -> {
            pageManager.switchToPage(PAGE_PASSWORD_LOGIN);
        });
        TextView tvOtherLogin = view.findViewById(R.id.tvOtherLogin);
        tvOtherLogin.setOnClickListener(v -> {
            pageManager.switchToPage(PAGE_PHONE_LOGIN);
        });
        // GONE rather than INVISIBLE, so a hidden login entry frees its space in the row.
        if (!qqLogin) {
            View qqLoginView = view.findViewById(R.id.llLoginQQ);
            qqLoginView.setVisibility(View.GONE);
        }
        if (!wxLogin) {
            View wxLoginView = view.findViewById(R.id.llLoginWechat);
            wxLoginView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // From here on handleLoginState acts on incoming states.
        isShowing = true;
        // 设置对话框大小和位置
        Dialog dialog = getDialog();
        if (dialog != null) {
            // 禁止点击外部关闭
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.CENTER);
                window.setWindowAnimations(R.style.DialogAnimation);

                // 设置对话框大小
                WindowManager.LayoutParams params = window.getAttributes();
                // Fixed 300dp width with height following content; the transparent background
                // removes the window's default frame so only the inflated layout's own background
                // shows.
                params.width = dp2px(300);
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setAttributes(params);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the superclass teardown and drops the page manager, the agreement manager and
        // the success listener.
        release();
    }

    /**
     * 设置对话框消失监听器
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // Only takes effect once the Dialog exists; before that getDialog() is null and the
        // listener is silently dropped.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setOnDismissListener(listener);
        }
    }

    /**
     * 处理登录状态
     */
    private void handleLoginState(LoginState state) {
        // 仅在对话框显示时处理
        if (!isShowing) {
            return;
        }
        // The listener call and the close or guide step run 1500 ms later on handler; the token
        // and isRegister are held in finals so the delayed runnable uses this state. A
        // registration keeps the dialog open for the bind-phone guide, and a plain login dismisses
        // it.
        if (state instanceof LoginState.Success) {
            LoginState.Success success = (LoginState.Success) state;
            UToken data = success.data;
            final boolean isRegister = success.isRegister;
            handler.postDelayed(() -> {
                if (onLoginSuccessListener != null) {
                    onLoginSuccessListener.onLoginSuccess(data);
                }
                if (isRegister) {
                    showBindPhoneGuide();
                } else {
                    dismiss();
                }
            }, 1500);
        } else if (state instanceof LoginState.Error) {
            // 错误状态在此不做处理
        } else if (state instanceof LoginState.BindSuccess) {
            // A finished phone binding closes the dialog at once, without the delay used for
            // login.
            dismiss();
        } else if (state instanceof LoginState.NavigateToPage) {
            LoginState.NavigateToPage navigate = (LoginState.NavigateToPage) state;
            // The view model can move the flipper too, using the same PAGE_* indices the pages
            // use.
            pageManager.switchToPage(navigate.page);
        }
    }

    /**
     * 重置Dialog到初始状态
     */
    private void reset() {
        // The null checks cover a call after release, when both managers have been cleared.
        if (pageManager != null) {
            pageManager.reset();
        }
        if (agreementManager != null) {
            agreementManager.reset();
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // commitAllowingStateLoss keeps a cancel after the activity saved its state from throwing;
        // dismiss removes the fragment the same way.
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        // Removes the fragment before the normal dismiss; this removal commit may be lost if state
        // was already saved.
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        super.dismiss();
    }

    /**
     * 释放资源
     */
    @Override
    protected void release() {
        super.release();
        if (pageManager != null) {
            // PageManager.release nulls every page reference, and the managers are then dropped so
            // reset skips them.
            pageManager.release();
            pageManager = null;
        }
        onLoginSuccessListener = null;
        agreementManager = null;
    }

    public void setOnLoginSuccessListener(OnLoginSuccessListener onLoginSuccessListener) {
        this.onLoginSuccessListener = onLoginSuccessListener;
    }

    /**
     * Receives the token from a LoginState.Success, 1500 ms after the state arrives and before the
     * dialog closes or the bind guide appears.
     */
    public interface OnLoginSuccessListener {
        void onLoginSuccess(UToken response);
    }

    /**
     * 页面切换监听器
     */
    public interface OnPageSwitchListener {
        /**
         * 切换到指定页面
         *
         * @param pageIndex 页面索引
         */
        void onSwitchToPage(int pageIndex);
    }

    /**
     * 页面管理器 - 负责管理所有登录页面
     */
    private static class PageManager {
        /**
         * The flipper's child order must follow the PAGE_* constants, because switchToPage passes
         * the index straight to setDisplayedChild.
         */
        private final ViewFlipper viewFlipper;
        private final TextView tvTitle;
        /**
         * Bound to switchToPage, so pages can change the displayed page and title without holding
         * the flipper.
         */
        private final OnPageSwitchListener pageSwitchListener;

        // 页面实例
        private PhoneLoginPage phoneLoginPage;
        private AccountLoginPage accountLoginPage;
        private RegisterPage registerPage;
        private ForgotPasswordPage forgotPasswordPage;
        private ResetPasswordPage resetPasswordPage;
        private BindPhonePage bindPhonePage;

        PageManager(@NonNull View view, @NonNull LoginViewModel viewModel) {
            viewFlipper = view.findViewById(R.id.viewFlipper);
            tvTitle = view.findViewById(R.id.tvTitle);

            // 初始化页面切换监听器
            pageSwitchListener = this::switchToPage;
            initPages(view, viewModel);
        }

        /**
         * 初始化所有页面
         */
        private void initPages(@NonNull View view, @NonNull LoginViewModel viewModel) {
            // 初始化各个页面
            phoneLoginPage = new PhoneLoginPage(view, viewModel, pageSwitchListener);
            // All six pages get the same root view, view model and switch listener.
            accountLoginPage = new AccountLoginPage(view, viewModel, pageSwitchListener);
            registerPage = new RegisterPage(view, viewModel, pageSwitchListener);
            forgotPasswordPage = new ForgotPasswordPage(view, viewModel, pageSwitchListener);
            resetPasswordPage = new ResetPasswordPage(view, viewModel, pageSwitchListener);
            bindPhonePage = new BindPhonePage(view, viewModel, pageSwitchListener);
        }

        /**
         * 切换页面
         */
        void switchToPage(int pageIndex) {
            // ViewAnimator wraps an out-of-range index (for example 6 with six children shows
            // child 0), while updateTitle leaves the title unchanged because no case matches.
            viewFlipper.setDisplayedChild(pageIndex);
            updateTitle(pageIndex);
        }

        /**
         * 更新标题
         */
        private void updateTitle(int pageIndex) {
            // A layout without tvTitle still switches pages, just without a title.
            if (tvTitle == null) return;

            switch (pageIndex) {
                case PAGE_PHONE_LOGIN:
                    tvTitle.setText("手机号登录");
                    break;
                case PAGE_PASSWORD_LOGIN:
                    tvTitle.setText("账号登录");
                    break;
                case PAGE_REGISTER:
                    tvTitle.setText("创建账号");
                    break;
                case PAGE_FORGOT_PASSWORD:
                    tvTitle.setText("手机验证");
                    break;
                case PAGE_RESET_PASSWORD:
                    tvTitle.setText("重置密码");
                    break;
                case PAGE_BIND_PHONE:
                    tvTitle.setText("绑定手机号");
                    break;
            }
        }

        /**
         * 重置到初始页面
         */
        void reset() {
            // Shows page 0 and its title, then clears each page's own state.
            viewFlipper.setDisplayedChild(PAGE_PHONE_LOGIN);
            updateTitle(PAGE_PHONE_LOGIN);
            // 重置各个页面
            resetPages();
        }

        /**
         * 重置所有页面
         */
        private void resetPages() {
            if (phoneLoginPage != null) phoneLoginPage.reset();
            if (accountLoginPage != null) accountLoginPage.reset();
            if (registerPage != null) registerPage.reset();
            if (forgotPasswordPage != null) forgotPasswordPage.reset();
            if (resetPasswordPage != null) resetPasswordPage.reset();
            if (bindPhonePage != null) bindPhonePage.reset();
        }

        /**
         * 清除所有页面的监听器
         */
        void clearListeners() {
            if (phoneLoginPage != null) phoneLoginPage.clearListeners();
            if (accountLoginPage != null) accountLoginPage.clearListeners();
            if (registerPage != null) registerPage.clearListeners();
            if (forgotPasswordPage != null) forgotPasswordPage.clearListeners();
            if (resetPasswordPage != null) resetPasswordPage.clearListeners();
            if (bindPhonePage != null) bindPhonePage.clearListeners();
        }

        /**
         * 释放资源
         */
        void release() {
            // Only the page references are dropped; the flipper and title views stay held by this
            // manager.
            phoneLoginPage = null;
            accountLoginPage = null;
            registerPage = null;
            forgotPasswordPage = null;
            resetPasswordPage = null;
            bindPhonePage = null;
        }
    }

    /**
     * 协议管理器 - 负责处理用户协议相关逻辑
     */
    private class AgreementManager {
        /**
         * AgreementManager is an inner class, unlike PageManager, because its spans call
         * getResources and openAgreement calls getChildFragmentManager on the dialog.
         */
        private final CheckBox cbAgreement;
        private final TextView tvAgreementContent;
        private JSONArray privacyList;

        AgreementManager(@NonNull View view, @Nullable String privacyList) {
            cbAgreement = view.findViewById(R.id.cbAgreement);
            tvAgreementContent = view.findViewById(R.id.tvAgreementContent);
            // Malformed JSON is only logged; privacyList then stays null and the three built-in
            // agreements are shown instead.
            try {
                if (privacyList != null) {
                    this.privacyList = new JSONArray(privacyList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            setupAgreementText();
        }

        /**
         * 设置协议文本
         */
        private void setupAgreementText() {
            SpannableStringBuilder spannableString = new SpannableStringBuilder();
            spannableString.append("我已详细阅读并同意");
            if (privacyList != null) {
                // At most four agreements are shown. A separator goes before every item after the
                // first: 和 before the last and 、 otherwise, so four entries give 《A》、《B》、《C》和《D》,
                // and six entries still stop after the fourth.
                final int count = Math.min(privacyList.length(), 4);
                for (int i = 0; i < count; i++) {
                    // optJSONObject returns null for entries that are not objects, and those are
                    // skipped; missing name or url fields read as empty strings.
                    final JSONObject privacy = privacyList.optJSONObject(i);
                    if (privacy != null) {
                        final String name = privacy.optString("name");
                        final String url = privacy.optString("url");
                        if (i > 0) {
                            if (i == count - 1) {
                                // 最后一个用 "和"
                                spannableString.append("和");
                            } else {
                                // 中间用 "、"
                                spannableString.append("、");
                            }
                        }
                        fillSpan(name, url, spannableString);
                    }
                }
            } else {
                // Without a list the text reads 《游戏许可及服务协议》、《隐私政策》和《儿童隐私政策》, following the same
                // separator pattern.
                fillSpan("《游戏许可及服务协议》", "https://www.gamestudio.example/article/20190527/839.html", spannableString);
                spannableString.append("、");
                fillSpan("《隐私政策》", "https://www.gamestudio.example/privacy_policy.html", spannableString);
                spannableString.append("和");
                fillSpan("《儿童隐私政策》", "https://www.gamestudio.example/children.html", spannableString);
            }

            tvAgreementContent.setText(spannableString);
            // LinkMovementMethod is what lets the ClickableSpans receive taps; the transparent
            // highlight hides the tap background.
            tvAgreementContent.setMovementMethod(LinkMovementMethod.getInstance());
            tvAgreementContent.setHighlightColor(Color.TRANSPARENT);
        }

        private void fillSpan(String name, String url, SpannableStringBuilder spannableString) {
            // Book-title marks are added only where missing, so both 隐私政策 and 《隐私政策》 become
            // 《隐私政策》.
            if (!name.startsWith("《")) {
                name = "《" + name;
            }
            if (!name.endsWith("》")) {
                name = name + "》";
            }
            // start and end bracket only the appended name; SPAN_EXCLUSIVE_EXCLUSIVE keeps text
            // appended later, such as separators, out of the link.
            final int start = spannableString.length();
            spannableString.append(name);
            int end = spannableString.length();
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    openAgreement(url);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // Links are drawn in the primary color without an underline.
                    ds.setColor(getResources().getColor(R.color.colorPrimary));
                    ds.setUnderlineText(false);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        /**
         * 打开协议页面
         */
        private void openAgreement(String url) {
            // Shown in the child fragment manager, so it belongs to this dialog; an empty url, as
            // from a missing url field, falls back to the privacy policy page.
            AgreementWebViewDialog.newInstance(
                            "用户协议",
                            TextUtils.isEmpty(url) ? "https://www.gamestudio.example/privacy_policy.html" : url)
                    .show(getChildFragmentManager(), "agreement_webview");
        }

        /**
         * 重置协议状态
         */
        void reset() {
            if (cbAgreement != null) {
                // The box is unchecked on every reset, and nothing in this class reads its state.
                cbAgreement.setChecked(false);
            }
        }
    }

    /**
     * 显示绑定手机号引导
     */
    private void showBindPhoneGuide() {
        // The guide is a child dialog over this one. Choosing to bind moves this dialog to the
        // bind-phone page, and cancelling closes the login dialog as well.
        BindPhoneGuideDialog bindPhoneGuideDialog = new BindPhoneGuideDialog();
        bindPhoneGuideDialog.setOnBindPhoneListener(new BindPhoneGuideDialog.OnBindPhoneListener() {
            @Override
            public void onBindPhone() {
                pageManager.switchToPage(PAGE_BIND_PHONE);
            }

            @Override
            public void cancel() {
                dismiss();
            }
        });

        bindPhoneGuideDialog.show(getChildFragmentManager(), "bind_phone_guide");
    }

    /**
     * Arguments survive re-creation. The privacy array is stored as its JSON text, and a null
     * array is stored as null, which selects the default agreements.
     */
    public static LoginDialog newInstance(boolean qqLogin, boolean wxLogin, JSONArray privacyList) {
        final LoginDialog dialog = new LoginDialog();
        final Bundle args = new Bundle();
        args.putBoolean(ARG_QQ_LOGIN, qqLogin);
        args.putBoolean(ARG_WX_LOGIN, wxLogin);
        args.putString(ARG_PRIVACY_LIST, privacyList != null ? privacyList.toString() : null);
        dialog.setArguments(args);
        return dialog;
    }

}
