package com.zentelio.open.login.core;

import android.app.Activity;

import com.zentelio.open.component.floating.FloatingWindowManager;
import com.lorvera.rhsdk.MNWSDK;
import com.lorvera.rhsdk.verify.UToken;

/**
 * 登录后的后续流程
 */
public class MiniLoginController {
    private static final MiniLoginController INSTANCE = new MiniLoginController();

    private MiniLoginController() {
    }

    public static MiniLoginController getInstance() {
        return INSTANCE;
    }

    /**
     * Makes the token the SDK's current one and, with showFloat, puts up the floating button that
     * opens the user center.
     */
    public void processLoginFollow(UToken uToken, boolean showFloat, Activity activity) {
        MNWSDK.getInstance().updateUToken(uToken);
        if (showFloat) {
            FloatingWindowManager manager = FloatingWindowManager.getInstance(activity);
            manager.setUserInfo(uToken);
            manager.show();
        }
    }
}
