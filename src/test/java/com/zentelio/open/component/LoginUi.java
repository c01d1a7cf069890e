/*
 * Base class for the Robolectric UI tests. Before each test it starts AccountServer, installs the
 * fake key store, builds MainActivity and initialises MNWSDK with it. It then offers helpers that
 * find views by id in a fragment, type, tap and read the shown page. Taps and code sends go
 * through awaitReply, which keeps idling the main looper until the newest LoadingDialog has closed
 * or shows its success state, so answers land before a test asserts. Timed steps use idleFor to
 * advance looper time, while await bounds its waiting by wall-clock time.
 */
package com.zentelio.open.component;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.game.MainActivity;
import com.lorvera.rhsdk.MNWSDK;
import com.lorvera.rhsdk.verify.UToken;
import com.stubs.keystore.FakeAndroidKeyStore;
import com.zentelio.accountserver.AccountServer;
import com.zentelio.open.component.dialog.LoadingDialog;
import com.zentelio.open.component.login.LoginDialog;
import com.zentelio.open.component.view.ClearEditText;
import com.zentelio.open.login.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.SecureRandom;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Launches the game activity and drives the dialogs the way a player does. */
@RunWith(RobolectricTestRunner.class)
public abstract class LoginUi {
    /**
     * Kept so tests can drive the activity's lifecycle, for example by pausing it.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    /**
     * Set by the success listener of each dialog from showLogin. It stays null until a login
     * succeeds, and tests clear it before a second login.
     */
    protected UToken loggedIn;

    /**
     * Source of the nine random digits in newPhone.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    @Before
    public void launch() throws Exception {
        // The server and the key store are in place before any activity or SDK code runs.
        AccountServer.start();
        FakeAndroidKeyStore.install();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        MNWSDK.getInstance().init(activity);
    }

    /** Shown as MNWSDKService.unifiedLogin shows it. */
    protected LoginDialog showLogin(boolean qq, boolean wx, JSONArray privacyList) {
        LoginDialog dialog = LoginDialog.newInstance(qq, wx, privacyList);
        // Keeps the token for assertions.
        dialog.setOnLoginSuccessListener(uToken -> loggedIn = uToken);
        // The login_dialog tag is how other tests find this fragment.
        dialog.show(activity.getSupportFragmentManager(), "login_dialog");
        // Runs the pending fragment transaction so that requireView works in the helpers.
        idle();
        return dialog;
    }

    protected static String newAccount() {
        // Base-36 nanoTime after a letter; for example, 1,000,000 gives ulfls. Each call gives a
        // distinct value as long as nanoTime advances.
        return "u" + Long.toString(System.nanoTime(), 36);
    }

    protected static String newPhone() {
        // Eleven digits: 13 followed by nextInt zero-padded to nine digits; for example, 42 gives
        // 13000000042.
        return String.format("13%09d", RANDOM.nextInt(1_000_000_000));
    }

    /** Registers a new account through the login dialog; the bind-phone guide then shows. */
    protected LoginDialog registerNew(String account, String password) {
        LoginDialog dialog = showLogin(true, true, null);
        tickAgreement(dialog);
        tap(dialog, R.id.ivLoginAccount);
        tap(dialog, R.id.tvCreateAccount);
        register(dialog, account, password, password);
        // Waits out the 1500 ms success delay, so the bind-phone guide is up when this returns.
        idleFor(1500);
        return dialog;
    }

    protected static void register(Fragment f, String account, String password, String confirm) {
        type(f, R.id.cetRegisterAccount, account);
        type(f, R.id.cetRegisterPassword, password);
        type(f, R.id.cetRegisterConfirmPassword, confirm);
        tap(f, R.id.btnRegister);
    }

    /** Taps a button of an AlertDialog-based dialog fragment. */
    protected static void answer(Fragment parent, String tag, int button) {
        // Looked up among the parent's child fragments; a tag that is not there fails with a
        // NullPointerException on the next line.
        DialogFragment d = (DialogFragment) parent.getChildFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) d.requireDialog()).getButton(button).performClick();
        // The button may start a request, so this waits for it just as tap does.
        awaitReply();
    }

    /** Fills the phone check (account, phone, the code sent) and submits it. */
    protected static void verifyPhone(Fragment f, String account, String phone) {
        type(f, R.id.cetForgotAccount, account);
        type(f, R.id.cetForgotPhone, phone);
        // Waits for the send to answer, so OUTBOX holds the code before it is read on the next
        // line.
        sendCode(f, R.id.cetForgotVerifyCode);
        type(f, R.id.cetForgotVerifyCode, AccountServer.OUTBOX.get(phone));
        tap(f, R.id.btnForgotSubmit);
    }

    protected static void bindPhone(Fragment f, String phone) {
        type(f, R.id.cetBindPhone, phone);
        sendCode(f, R.id.cetBindVerifyCode);
        type(f, R.id.cetBindVerifyCode, AccountServer.OUTBOX.get(phone));
        tap(f, R.id.btnBindSubmit);
    }

    protected static void resetPassword(Fragment f, String password) {
        type(f, R.id.cetResetPassword, password);
        type(f, R.id.cetResetConfirmPassword, password);
        tap(f, R.id.btnResetSubmit);
    }

    protected static int page(Fragment f) {
        // Index of the shown child, compared against the dialogs' PAGE_ constants or plain
        // numbers.
        return ((ViewFlipper) v(f, R.id.viewFlipper)).getDisplayedChild();
    }

    protected static String toast() {
        // Null while no toast has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void idleFor(long ms) {
        // Advances the looper clock by ms and runs whatever falls due; this is how the 1500 ms
        // delays are crossed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static void idle() {
        // Runs only the tasks already due; looper time does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T v(Fragment f, int id) {
        // Unchecked cast: the caller's T decides the type, so a wrong type fails where the result
        // is used.
        return (T) f.requireView().findViewById(id);
    }

    /**
     * Only for ClearEditText fields; any other view fails the cast.
     */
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
        // The code button is the field's third child, at index 2.
        View button = ((ViewGroup) v(f, id)).getChildAt(2);
        button.performClick();
        awaitReply();
        return button;
    }

    protected static void tickAgreement(Fragment f) {
        // A click toggles the box, so ticking twice unticks it, and this does not wait for any
        // reply.
        v(f, R.id.cbAgreement).performClick();
    }

    /** Done when the newest loading dialog has closed (failure) or shows its success message. */
    protected static void awaitReply() {
        // Also counts as done when the newest dialog is not a loading dialog, so a tap that opens
        // none returns after one pass.
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return !(d instanceof LoadingDialog) || !d.isShowing()
                    || d.findViewById(R.id.pbLoading).getVisibility() == View.GONE;
        });
    }

    protected static void await(BooleanSupplier condition) {
        // Ten seconds of real time. The condition is tested before the deadline on each pass, so
        // it gets one more check after the deadline has passed.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                // A short pause between looper passes so that other threads can progress.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interruption fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }
}
