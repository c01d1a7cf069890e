package com.lorvera.rhsdk.plugin;

import com.lorvera.rhsdk.MNWPayParams;
import com.lorvera.rhsdk.MNWSDK;
import com.lorvera.rhsdk.OverseasSDK;

/**
 * The pay plugin: routes the game's pay request to the channel. The result comes back through
 * MNWSDK.onResult: 10 paid, 11 not paid.
 */
public class MNWPay {
    private static final MNWPay INSTANCE = new MNWPay();

    private MNWPay() {
    }

    public static MNWPay getInstance() {
        return INSTANCE;
    }

    public void pay(MNWPayParams payParams) {
        OverseasSDK.getInstance().pay(MNWSDK.getInstance().getContext(), payParams);
    }
}
