/*
 * Shows a user-center dialog whose ViewFlipper holds the profile page plus bind-phone,
 * phone-verification and password-reset pages. onCreateView inflates the layout, builds the nested
 * PageManager and wires the header and action buttons. It then registers the LoginViewModel
 * observer and resets to the profile page. Button clicks and LoginState values from the view model
 * both end in PageManager.switchToPage, which uses the page constants as flipper child indices.
 * Logout is confirmed in a child dialog, and the listener hears of it only after the view model
 * reports LogoutSuccess. release detaches the observer and drops the page manager and listener.
 */
package com.zentelio.open.component.user;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.zentelio.open.component.base.BaseDialogFragment;
import com.zentelio.open.component.dialog.AskConfirmDialog;
import com.zentelio.open.component.login.LoginDialog;
import com.zentelio.open.component.login.page.BindPhonePage;
import com.zentelio.open.component.login.page.ForgotPasswordPage;
import com.zentelio.open.component.login.page.ResetPasswordPage;
import com.zentelio.open.component.login.state.LoginState;
import com.zentelio.open.component.login.viewmodel.BaseViewModel;
import com.zentelio.open.component.login.viewmodel.LoginViewModel;
import com.zentelio.open.login.R;
import com.lorvera.rhsdk.verify.UToken;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterDialog extends BaseDialogFragment {

    /**
     * Set through setUserInfo before the view is built; initViews reads it once to fill the user
     * name, so a later call does not update the shown name.
     */
    private UToken userInfo;
    private OnUserCenterActionListener listener;
    private LoginViewModel viewModel;
    private PageManager pageManager;

    // 页面常量
    private static final int PAGE_USER_CENTER = 0;
    /**
     * These page numbers are passed straight to ViewFlipper.setDisplayedChild, so each value must
     * match the position of its page among the flipper's children in dialog_user_center.
     */
    private static final int PAGE_BIND_PHONE = 1;
    private static final int PAGE_CHANGE_PASSWORD = 2;
    /**
     * handleLoginState maps LoginDialog.PAGE_RESET_PASSWORD onto this value, so the reset page is
     * reachable from login-flow navigation states.
     */
    public static final int PAGE_RESET_PASSWORD = 3;

    public interface OnUserCenterActionListener {
        void onBindPhoneClick();
        void onChangePasswordClick();
        void onLogoutClick();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // 首先inflate布局
        View view = inflater.inflate(R.layout.dialog_user_center, container, false);

        // 初始化PageManager（传入view以便初始化页面）
        pageManager = new PageManager(view, viewModel);

        // 初始化视图
        initViews(view);

        // 设置ViewModel观察者
        setupViewModel();

        // reset runs last, so every freshly built view starts on the profile page with no
        // transition animation and with the sub-pages cleared.
        reset();

        return view;
    }

    private void initViews(View view) {
        // 初始化关闭按钮
        view.findViewById(R.id.ivClose).setOnClickListener(v -> dismiss());

        // 初始化返回按钮
        view.findViewById(R.id.ivBack).setOnClickListener(v -> {
            // pageManager is null after release, so a late back click does nothing instead of
            // failing.
            if (pageManager != null) {
                pageManager.switchToPage(PAGE_USER_CENTER);
            }
        });

        // 初始化用户信息显示
        TextView tvUserName = view.findViewById(R.id.tvUserName);

        // Without userInfo the name field is set to an empty string rather than keeping layout
        // text.
        if (userInfo != null) {
            tvUserName.setText(getUserName(userInfo.getBodyResult()));
        } else {
            tvUserName.setText("");
        }

        View btnBindPhone = view.findViewById(R.id.btnBindPhone);
        View btnChangePassword = view.findViewById(R.id.btnChangePassword);
        View btnLogout = view.findViewById(R.id.btnLogout);

        // The listener is told before the page switch, so it sees the click even though the dialog
        // itself then shows the bind-phone page.
        btnBindPhone.setOnClickListener(v -> {
            if (listener != null) {
                listener.onBindPhoneClick();
            }
            // 切换到绑定手机页面
            pageManager.switchToPage(PAGE_BIND_PHONE);
        });

        btnChangePassword.setOnClickListener(v -> {
            // 修改密码按钮切换到验证手机页面
            pageManager.switchToPage(PAGE_CHANGE_PASSWORD);
        });

        // Logout needs confirmation: onSure only asks the view model to log out, and the dialog
        // closes later in handleLoginState when LogoutSuccess arrives; cancel leaves everything as
        // it is.
        btnLogout.setOnClickListener(v -> {
            AskConfirmDialog askConfirmDialog = new AskConfirmDialog();
            askConfirmDialog.setTitle("确定退出吗？");
            askConfirmDialog.setOnConfirmListener(new AskConfirmDialog.OnConfirmListener() {
                @Override
                public void onSure() {
                    viewModel.logout();
                }

                @Override
                public void cancel() {

                }
            });
            askConfirmDialog.show(getChildFragmentManager(), "show_ask_confirm");
        });
    }

    /**
     * Returns the "username" field of the JSON body, e.g. {"username":"abc"} gives "abc"; null or
     * empty input, unparsable JSON or a missing key (getString throws) all give "".
     */
    private String getUserName(String bodyResult) {
        String username = "";
        if (!TextUtils.isEmpty(bodyResult)) {
            try {
                JSONObject jsonObject = new JSONObject(bodyResult);
                username = jsonObject.getString("username");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return username;
    }

    @Override
    protected void setupViewModel() {
        viewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        // Observes with the base class's lifecycleOwner; release removes observers for that same
        // owner, so both must use it.
        viewModel.getLoginState().observe(lifecycleOwner, this::handleLoginState);
    }

    @Override
    protected BaseViewModel getViewModel() {
        return viewModel;
    }

    private void handleLoginState(LoginState state) {
        // States that arrive while the dialog is not showing are dropped, so no navigation or
        // logout callback happens then.
        if (!isShowing) {
            return;
        }

        if (state instanceof LoginState.LogoutSuccess) {
            if (listener != null) {
                listener.onLogoutClick();
            }
            dismiss();
        } else if (state instanceof LoginState.NavigateToPage) {
            // Login-flow page numbers differ from this dialog's: the reset-password page becomes 3
            // and the password-login page becomes the profile page (0).
            int targetPage = ((LoginState.NavigateToPage) state).page;
            // 将登录流程的页面序号映射为本对话框的页面序号
            if (targetPage == LoginDialog.PAGE_RESET_PASSWORD) {
                targetPage = PAGE_RESET_PASSWORD;
            } else if (targetPage == LoginDialog.PAGE_PASSWORD_LOGIN) {
                targetPage = PAGE_USER_CENTER;
            }

            // Any other page number is used unchanged as a flipper index.
            pageManager.switchToPage(targetPage);
        }
    }

    private void reset() {
        if (pageManager != null) {
            pageManager.reset();
        }
    }

    public void setUserInfo(UToken userInfo) {
        this.userInfo = userInfo;
    }

    public void setOnUserCenterActionListener(OnUserCenterActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Cancelling by back press or outside touch goes through dismiss first, so the same close
        // path as the close button runs before the default cancel handling.
        dismiss();

        super.onCancel(dialog);
    }

    /**
     * 页面管理类，统一管理所有页面
     */
    private static class PageManager {
        private final ViewFlipper viewFlipper;
        private final TextView tvTitle;
        /**
         * Handed to every page, so a page can move the flipper by calling back into switchToPage
         * with this dialog's page numbers.
         */
        private final LoginDialog.OnPageSwitchListener pageSwitchListener;
        private final View ivClose;
        private final View ivBack;

        // 各个页面实例
        private BindPhonePage bindPhonePage;
        private ForgotPasswordPage forgotPasswordPage;
        private ResetPasswordPage resetPasswordPage;

        PageManager(View rootView, LoginViewModel viewModel) {
            // 初始化视图引用
            viewFlipper = rootView.findViewById(R.id.viewFlipper);
            tvTitle = rootView.findViewById(R.id.tvTitle);
            ivClose = rootView.findViewById(R.id.ivClose);
            ivBack = rootView.findViewById(R.id.ivBack);

            pageSwitchListener = this::switchToPage;
            // Pages are built once here and are kept across reset, which only clears their state.
            initPages(rootView, viewModel);
        }

        private void initPages(View rootView, LoginViewModel viewModel) {
            // 初始化绑定手机页面
            bindPhonePage = new BindPhonePage(rootView, viewModel, pageSwitchListener);

            // 初始化忘记密码页面
            forgotPasswordPage = new ForgotPasswordPage(rootView, viewModel, pageSwitchListener);

            // 初始化重置密码页面
            resetPasswordPage = new ResetPasswordPage(rootView, viewModel, pageSwitchListener);

            // 隐藏返回登录按钮
            forgotPasswordPage.hideBackToLogin();
            // Both password pages hide their back-to-login control, since this dialog has no login
            // page to return to.
            resetPasswordPage.hideBackToLogin();
        }

        /**
         * 切换到指定页面
         */
        void switchToPage(int pageType) {
            // 设置动画
            if (pageType == PAGE_USER_CENTER) {
                // Going back to the profile page slides in from the left; every other page slides
                // in from the right, giving a forward/back feel.
                viewFlipper.setInAnimation(viewFlipper.getContext(), R.anim.slide_in_left);
                viewFlipper.setOutAnimation(viewFlipper.getContext(), R.anim.slide_out_right);
            } else {
                viewFlipper.setInAnimation(viewFlipper.getContext(), R.anim.slide_in_right);
                viewFlipper.setOutAnimation(viewFlipper.getContext(), R.anim.slide_out_left);
            }

            // 切换页面
            viewFlipper.setDisplayedChild(pageType);

            // 更新标题和按钮显示
            updateTitle(pageType);
            updateTitleButtons(pageType);
        }

        /**
         * 更新标题
         */
        private void updateTitle(int pageType) {
            // A page number with no case leaves the current title unchanged.
            switch (pageType) {
                case PAGE_USER_CENTER:
                    tvTitle.setText("个人中心");
                    break;
                case PAGE_BIND_PHONE:
                    tvTitle.setText("绑定手机");
                    break;
                case PAGE_CHANGE_PASSWORD:
                    tvTitle.setText("验证手机");
                    break;
                case PAGE_RESET_PASSWORD:
                    tvTitle.setText("重置密码");
                    break;
            }
        }

        /**
         * 更新标题按钮显示
         */
        private void updateTitleButtons(int pageType) {
            // PAGE_RESET_PASSWORD has no case, so the close and back buttons keep the visibility
            // left by the page shown before it.
            switch (pageType) {
                case PAGE_USER_CENTER:
                    ivClose.setVisibility(View.VISIBLE);
                    ivBack.setVisibility(View.GONE);
                    break;
                case PAGE_BIND_PHONE:
                case PAGE_CHANGE_PASSWORD:
                    ivClose.setVisibility(View.GONE);
                    ivBack.setVisibility(View.VISIBLE);
                    break;
            }
        }

        /**
         * 重置所有页面
         */
        void reset() {
            // 重置 ViewFlipper 显示状态，禁用动画
            viewFlipper.setInAnimation(null);
            // Animations are cleared before jumping to the profile page so the reset is instant;
            // the next switchToPage sets them again.
            viewFlipper.setOutAnimation(null);
            viewFlipper.setDisplayedChild(UserCenterDialog.PAGE_USER_CENTER);
            updateTitle(PAGE_USER_CENTER);
            updateTitleButtons(PAGE_USER_CENTER);

            // Null checks let reset run even if the page references have been cleared.
            if (bindPhonePage != null) {
                bindPhonePage.reset();
            }
            if (forgotPasswordPage != null) {
                forgotPasswordPage.reset();
            }
            if (resetPasswordPage != null) {
                resetPasswordPage.reset();
            }
        }

        /**
         * 清除所有页面的监听器
         */
        void clearListeners() {
            // Each page may have been nulled by release, so each is checked before its listeners
            // are cleared.
            if (bindPhonePage != null) {
                bindPhonePage.clearListeners();
            }
            if (forgotPasswordPage != null) {
                forgotPasswordPage.clearListeners();
            }
            if (resetPasswordPage != null) {
                resetPasswordPage.clearListeners();
            }
        }

        /**
         * 释放页面引用
         */
        void release() {
            // Only these two references are cleared here.
            bindPhonePage = null;
            forgotPasswordPage = null;
        }
    }

    @Override
    protected void release() {
        // The base release runs first; afterwards the observer is removed and pageManager is
        // nulled, which turns later back clicks and reset into no-ops.
        super.release();
        if (viewModel != null) {
            viewModel.getLoginState().removeObservers(lifecycleOwner);
        }

        if (pageManager != null) {
            pageManager.release();
            pageManager = null;
        }

        listener = null;
    }
}
