package com.lorvera.rhsdk.plugin;

import com.lorvera.rhsdk.MNWSDK;
import com.lorvera.rhsdk.MNWShareParams;
import com.lorvera.rhsdk.OverseasSDK;
import com.lorvera.rhsdk.oss.share.ShareManager;

import kotlin.Unit;

/**
 * The share plugin: shares the game's link through ShareManager. The result comes back through
 * MNWSDK.onResult: 23 shared, 24 failed.
 */
public class MNWShare {
    private static final MNWShare INSTANCE = new MNWShare();

    private MNWShare() {
    }

    public static MNWShare getInstance() {
        return INSTANCE;
    }

    /**
     * The Facebook share dialog reports through the channel's CallbackManager, which gets the
     * activity results from MNWSDK.
     */
    public void share(MNWShareParams params) {
        ShareManager.Companion.getInstance().shareUrl(MNWSDK.getInstance().getContext(), params.getPlatform(),
                params.getTitle(), params.getText(), params.getUrl(), params.getImagePath(), params.getImgUrl(),
                OverseasSDK.getInstance().getCallbackManager(), (success, msg) -> {
                    MNWSDK.getInstance().onResult(success ? 23 : 24, msg);
                    return Unit.INSTANCE;
                });
    }
}
