package com.zentelio.open.component;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.game.MainActivity;
import com.lorvera.rhsdk.MNWSDK;
import com.lorvera.rhsdk.verify.UToken;
import com.stubs.keystore.FakeAndroidKeyStore;
import com.zentelio.open.component.dialog.LoadingDialog;
import com.zentelio.open.component.login.LoginDialog;
import com.zentelio.open.component.view.ClearEditText;
import com.zentelio.open.login.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** Launches the game activity and drives the dialogs the way a player does. */
@RunWith(RobolectricTestRunner.class)
public abstract class LoginUi {
    protected MainActivity activity;
    protected UToken loggedIn;

    @Before
    public void launch() {
        FakeAndroidKeyStore.install();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MNWSDK.getInstance().init(activity);
    }

    /** Shown as MNWSDKService.unifiedLogin shows it. */
    protected LoginDialog showLogin(boolean qq, boolean wx, JSONArray privacyList) {
        LoginDialog dialog = LoginDialog.newInstance(qq, wx, privacyList);
        dialog.setOnLoginSuccessListener(uToken -> loggedIn = uToken);
        dialog.show(activity.getSupportFragmentManager(), "login_dialog");
        idle();
        return dialog;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T v(Fragment f, int id) {
        return (T) f.requireView().findViewById(id);
    }

    protected static void type(Fragment f, int id, String text) {
        ((ClearEditText) v(f, id)).setText(text);
    }

    protected static String text(Fragment f, int id) {
        return ((android.widget.TextView) v(f, id)).getText().toString();
    }

    /** Taps, then waits until the request it started (if any) has its answer. */
    protected static void tap(Fragment f, int id) {
        v(f, id).performClick();
        awaitReply();
    }

    /** Taps the field's "get code" button. */
    protected static View sendCode(Fragment f, int id) {
        View button = ((ViewGroup) v(f, id)).getChildAt(2);
        button.performClick();
        awaitReply();
        return button;
    }

    protected static void tickAgreement(Fragment f) {
        v(f, R.id.cbAgreement).performClick();
    }

    /** Done when the newest loading dialog has closed (failure) or shows its success message. */
    protected static void awaitReply() {
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return !(d instanceof LoadingDialog) || !d.isShowing()
                    || d.findViewById(R.id.pbLoading).getVisibility() == View.GONE;
        });
    }

    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
