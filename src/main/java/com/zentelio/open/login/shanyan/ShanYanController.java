/*
 * Wraps the one-key login SDK for the game. initShanYanSDK maps the init callback onto the
 * listener. showAuthLoginView builds a dialog on Unity's current activity showing the masked
 * number, an optional logo and linked privacy entries; its confirm button fetches the carrier
 * token and passes it to login. login exchanges the token through MiniAccountTaskClient and
 * reports to MNWSDK: success stores and announces the UToken, and every failure reports result
 * code 5 with a message.
 */
package com.zentelio.open.login.shanyan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvera.rhsdk.MNWSDK;
import com.lorvera.rhsdk.recreate.account.MiniAccountTaskClient;
import com.lorvera.rhsdk.recreate.base.MiniResponse;
import com.lorvera.rhsdk.verify.UToken;
import com.lorvera.shanyan.listener.JInitListener;
import com.shanyan.onekey.OneKeyLogin;
import com.unity3d.player.UnityPlayer;
import com.zentelio.smarttask.base.ISmartCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 闪验一键登录: the carrier pre-fetches the device's number, the user confirms it on the
 * authorisation page, and the carrier's token is exchanged at the account server for a UToken.
 */
public class ShanYanController {

    public static void initShanYanSDK(Application application, JInitListener listener) {
        // Any code other than CODE_SUCCESS counts as failure and is passed on with its message.
        OneKeyLogin.init(application, (code, message) -> {
            if (code == OneKeyLogin.CODE_SUCCESS) {
                listener.onInitSuccess();
            } else {
                listener.onInitFailure(code, message);
            }
        });
    }

    /**
     * Shows the authorisation page. Returns false, showing nothing, when no number could be
     * pre-fetched. Confirming ends in MNWSDK.onAuthResult, or onResult(5) on failure; cancelling
     * ends in onResult(5).
     */
    public static boolean showAuthLoginView(String logoImgPath, JSONArray privacyList) {
        // Unity's current activity is the context for the prefetch and for every view built here.
        Activity activity = UnityPlayer.currentActivity;
        String maskedNumber = OneKeyLogin.prefetchMaskedNumber(activity);
        if (maskedNumber == null) {
            // Returns before any view is built; in this case nothing is reported to MNWSDK, so the
            // caller must handle false itself.
            return false;
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        // decodeFile returns null for a missing or unreadable file, so the logo is simply left
        // out.
        Bitmap logo = BitmapFactory.decodeFile(logoImgPath);
        if (logo != null) {
            ImageView logoView = new ImageView(activity);
            logoView.setImageBitmap(logo);
            layout.addView(logoView);
        }
        TextView numberView = new TextView(activity);
        numberView.setText(maskedNumber);
        numberView.setTextSize(22);
        layout.addView(numberView);
        TextView privacyView = new TextView(activity);
        privacyView.setText(privacyText(privacyList));
        privacyView.setMovementMethod(LinkMovementMethod.getInstance());
        layout.addView(privacyView);

        new AlertDialog.Builder(activity)
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton("本机号码一键登录", (dialog, which) -> login(OneKeyLogin.loginToken(activity)))
                .setNegativeButton("取消", (dialog, which) -> MNWSDK.getInstance().onResult(5, "取消闪验登录"))
                .show();
        return true;
    }

    /** "登录即同意" followed by each entry's name linked to its url. */
    private static CharSequence privacyText(JSONArray privacyList) {
        SpannableStringBuilder text = new SpannableStringBuilder("登录即同意");
        // A null list gives just the prefix, and entries that are not JSON objects are skipped.
        for (int i = 0; privacyList != null && i < privacyList.length(); i++) {
            JSONObject privacy = privacyList.optJSONObject(i);
            if (privacy == null) {
                continue;
            }
            if (i > 0) {
                text.append("、");
            }
            // The span covers the book-title marks and the name: with name "A" the linked text is
            // 《A》. A missing name or url becomes an empty string.
            int start = text.length();
            text.append("《").append(privacy.optString("name")).append("》");
            text.setSpan(new URLSpan(privacy.optString("url")), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    private static void login(String token) {
        // The client instance is chosen by the SDK's test flag.
        MiniAccountTaskClient.getInstance(MNWSDK.getInstance().isIsTest()).shanYanLogin(token, new ISmartCallback<MiniResponse<UToken>>() {
            @Override
            public void onSucceed(MiniResponse<UToken> response) {
                if (response.isSuccess()) {
                    UToken uToken = response.getData();
                    // The token is stored before onAuthResult is called, so the SDK already holds
                    // it when the result is announced.
                    MNWSDK.getInstance().setAuthResult(uToken);
                    MNWSDK.getInstance().onAuthResult(uToken);
                } else {
                    MNWSDK.getInstance().onResult(5, "闪验登录失败:" + response.getErrorMsg());
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                // A transport failure reports the same code 5 as a server rejection; only the
                // message tells them apart.
                MNWSDK.getInstance().onResult(5, "闪验登录失败:" + throwable.getMessage());
            }
        });
    }
}
