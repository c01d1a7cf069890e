package com.zentelio.open.component;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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

import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;

public class UserCenterTest extends LoginUi {

    private View floatingButton() throws Exception {
        Field f = FloatingWindowManager.class.getDeclaredField("floatingView");
        f.setAccessible(true);
        return (View) f.get(FloatingWindowManager.getInstance(activity));
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private UserCenterDialog userCenter() {
        return (UserCenterDialog) activity.getSupportFragmentManager().findFragmentByTag("user_center");
    }

    @Test
    public void floatingButtonOpensUserCenterOnceAndSnapsToEdge() throws Exception {
        MiniLoginController.getInstance().processLoginFollow(new UToken("t", "7", "{\"username\":\"alice\"}"), true, activity);
        idle();
        View button = floatingButton();
        for (int i = 0; i < 2; i++) {
            touch(button, MotionEvent.ACTION_DOWN, 10, 10);
            touch(button, MotionEvent.ACTION_UP, 10, 10);
            idle();
        }
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof UserCenterDialog).count());
        assertEquals("alice", text(userCenter(), R.id.tvUserName));
        userCenter().dismiss();
        idle();

        touch(button, MotionEvent.ACTION_DOWN, 500, 500);
        touch(button, MotionEvent.ACTION_MOVE, 100, 700);
        touch(button, MotionEvent.ACTION_UP, 100, 700);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) button.getLayoutParams();
        // The snap waits 1 s (looper time), then animates for 300 ms of wall-clock time.
        long start = System.currentTimeMillis();
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return System.currentTimeMillis() - start > 500;
        });
        assertEquals(-button.getWidth() / 2, params.x);
    }
}
