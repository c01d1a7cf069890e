package com.zentelio.open.component.login.state;

import com.lorvera.rhsdk.verify.UToken;

/**
 * 登录流程的结果状态，由 LoginViewModel 发出，LoginDialog / UserCenterDialog 处理
 */
public abstract class LoginState {

    public static class Success extends LoginState {
        public final UToken data;
        /** True after a registration: the login dialog then offers to bind a phone. */
        public final boolean isRegister;

        public Success(UToken data, boolean isRegister) {
            this.data = data;
            this.isRegister = isRegister;
        }
    }

    public static class Error extends LoginState {
    }

    public static class BindSuccess extends LoginState {
    }

    public static class LogoutSuccess extends LoginState {
    }

    /** Carries a login-flow page index (LoginDialog.PAGE_*). */
    public static class NavigateToPage extends LoginState {
        public final int page;

        public NavigateToPage(int page) {
            this.page = page;
        }
    }
}
