/*
 * Exercises the floating user button and the UserCenterDialog that appear after
 * MiniLoginController.processLoginFollow. The button is read from FloatingWindowManager's private
 * floatingView field and is tapped or dragged with raw MotionEvents; the user center is found by
 * its user_center tag. One test registers, binds a phone, resets the password and logs out through
 * the user center. A second checks that only one user center opens, that dismissing before start
 * leaves nothing behind, and that the button snaps to the edge after a drag. A third checks that
 * the button leaves with a paused activity and reappears on the next one.
 */
package com.zentelio.open.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.lorvera.rhsdk.verify.UToken;
import com.zentelio.open.component.floating.FloatingWindowManager;
import com.zentelio.open.component.user.UserCenterDialog;
import com.zentelio.open.login.R;
import com.zentelio.open.login.core.MiniLoginController;
import com.zentelio.open.login.util.DataStoreSecurityUtil;
import com.zentelio.open.login.util.WrapJson;
import com.zentelio.open.login.web.browser.BaseBrowserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;

public class UserCenterTest extends LoginUi {

    /**
     * Reads the private field by reflection; the value is null when no button is shown.
     */
    private View floatingButton() throws Exception {
        Field f = FloatingWindowManager.class.getDeclaredField("floatingView");
        f.setAccessible(true);
        return (View) f.get(FloatingWindowManager.getInstance(activity));
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the event is dispatched straight to the view.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private UserCenterDialog userCenter() {
        return (UserCenterDialog) activity.getSupportFragmentManager().findFragmentByTag("user_center");
    }

    /**
     * Down then up on the same spot with no move, which the button takes as a tap.
     */
    private static void tapButton(View button) {
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(button, MotionEvent.ACTION_UP, 10, 10);
        idle();
    }

    @Test
    public void userCenterBindChangePasswordLogout() throws Exception {
        String account = newAccount(), phone = newPhone();
        // Declining the bind guide leaves the account without a phone, so the user center has one
        // to bind.
        answer(registerNew(account, "abc12345"), "bind_phone_guide", AlertDialog.BUTTON_NEGATIVE);
        // Hands the new token to the controller with the flag true; the floating button read next
        // comes from this call.
        MiniLoginController.getInstance().processLoginFollow(loggedIn, true, activity);
        idle();
        View button = floatingButton();
        tapButton(button);
        UserCenterDialog center = userCenter();
        assertEquals(account, text(center, R.id.tvUserName));

        tap(center, R.id.btnBindPhone);
        // Page 1 is the bind form; the user center returns to page 0 once binding answers.
        assertEquals(1, page(center));
        bindPhone(center, phone);
        assertEquals(0, page(center));

        tap(center, R.id.btnChangePassword);
        verifyPhone(center, account, phone);
        assertEquals(UserCenterDialog.PAGE_RESET_PASSWORD, page(center));
        resetPassword(center, "new12345");
        assertEquals(0, page(center));

        // Stores a token so the logout can be seen removing it.
        DataStoreSecurityUtil.writeData(activity, "USER_TOKEN", WrapJson.toJSONString(loggedIn));
        tap(center, R.id.btnLogout);
        answer(center, "show_ask_confirm", AlertDialog.BUTTON_POSITIVE);
        idle();
        assertFalse(center.isAdded());
        // Logout also takes the floating button off the window.
        assertFalse(button.isAttachedToWindow());
        assertNull(DataStoreSecurityUtil.readData(activity, "USER_TOKEN"));
    }

    @Test
    public void floatingButtonOpensUserCenterOnceAndSnapsToEdge() throws Exception {
        // The username in the token body is what the user center shows.
        MiniLoginController.getInstance().processLoginFollow(new UToken("t", "7", "{\"username\":\"alice\"}"), true, activity);
        idle();
        View button = floatingButton();
        tapButton(button);
        // A second tap while the first center is open must not add another.
        tapButton(button);
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof UserCenterDialog).count());
        assertEquals("alice", text(userCenter(), R.id.tvUserName));
        userCenter().dismiss();
        idle();
        UserCenterDialog quick = new UserCenterDialog();
        quick.show(activity.getSupportFragmentManager(), "user_center");
        quick.dismiss(); // before it has started
        idle();
        // Dismissing before the show transaction ran leaves no fragment behind.
        assertNull(userCenter());

        // Drags from (500,500) to (100,700), then releases.
        touch(button, MotionEvent.ACTION_DOWN, 500, 500);
        touch(button, MotionEvent.ACTION_MOVE, 100, 700);
        touch(button, MotionEvent.ACTION_UP, 100, 700);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) button.getLayoutParams();
        // The snap waits 1 s (looper time), then animates for 300 ms of wall-clock time.
        long start = System.currentTimeMillis();
        await(() -> {
            // Each pass adds 100 ms of looper time, so the 1 s delay is crossed by the tenth pass.
            // The 500 ms wall-clock bound outlasts the 300 ms animation.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return System.currentTimeMillis() - start > 500;
        });
        // The button has snapped to the left edge with half of it off screen, so x is minus half
        // its width.
        assertEquals(-button.getWidth() / 2, params.x);
    }

    @Test
    public void floatingButtonLeavesWithTheScreenAndShowsOnTheNextOne() throws Exception {
        MiniLoginController.getInstance().processLoginFollow(new UToken("t", "7", "{}"), true, activity);
        idle();
        View button = floatingButton();
        touch(button, MotionEvent.ACTION_DOWN, 500, 500);
        touch(button, MotionEvent.ACTION_MOVE, 100, 700);
        touch(button, MotionEvent.ACTION_UP, 100, 700);
        controller.pause(); // before the collapse and the snap are due
        idleFor(1500);
        // Both delays have passed, and the button is gone with the paused screen.
        assertNull(floatingButton());

        BaseBrowserActivity.launchWebBrowser(activity, "https://a.test/p", 0, null);
        BaseBrowserActivity web = Robolectric.buildActivity(BaseBrowserActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The new button is built on the browser activity and attached to its window.
        assertSame(web, floatingButton().getContext());
        assertTrue(floatingButton().isAttachedToWindow());
    }
}
