/*
 * Exercises UserRepository against the account server with MNWSDK initialised on a MainActivity:
 * register a new account, read its anti-addiction data, log out, then log out again with the token
 * the server has dropped. Answer turns each asynchronous reply into a value the test can assert
 * on, and checks that replies arrive on the main looper.
 */
package com.lorvera.rhsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.game.MainActivity;
import com.lorvera.rhsdk.plugin.IMNWEventResponse;
import com.lorvera.rhsdk.recreate.base.MiniResponse;
import com.lorvera.rhsdk.recreate.bean.AntiAddictionData;
import com.lorvera.rhsdk.verify.UToken;
import com.zentelio.accountserver.AccountServer;
import com.zentelio.open.component.user.repository.UserRepository;
import com.zentelio.open.login.util.WrapJson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {
    private final UserRepository repo = new UserRepository();

    /** Records one answer; ok() / err() idle the main looper until it came. */
    static class Answer<T> implements IMNWEventResponse<T> {
        volatile boolean done;
        volatile T value;
        volatile String error;

        public void onSucceed(T result) {
            value = result;
            finish();
        }

        public void onFailed(int code, String msg) {
            error = code + " " + msg;
            finish();
        }

        private void finish() {
            // If a reply comes on another thread this assertion throws there, done stays false,
            // and await ends with "no answer".
            assertEquals(Looper.getMainLooper(), Looper.myLooper());
            done = true;
        }

        private void await() {
            // Waits up to 10 seconds, idling the main looper each round so callbacks posted to it
            // run, and yielding so background threads can move on.
            long end = System.currentTimeMillis() + 10_000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.yield();
            }
            assertTrue("no answer", done);
        }

        T ok() {
            await();
            assertEquals(null, error);
            return value;
        }

        String err() {
            await();
            assertNotNull(error);
            return error;
        }
    }

    @Before
    public void setUp() throws Exception {
        AccountServer.start();
        MNWSDK.getInstance().init(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    @Test
    public void antiAddictionAndLogoutForCurrentToken() {
        Answer<UToken> registered = new Answer<>();
        // A random 8-character name gives a new account each run; the calls below act on the token
        // this registration leaves as current.
        repo.register("l" + UUID.randomUUID().toString().substring(0, 8), "pw", registered);
        registered.ok();
        Answer<MiniResponse<AntiAddictionData>> anti = new Answer<>();
        repo.antiAddiction(anti);
        // A newly registered account reports realName false.
        assertTrue(WrapJson.toJSONString(anti.ok().getData()).contains("\"realName\":false"));

        Answer<MiniResponse<Void>> logout = new Answer<>();
        repo.logout(logout);
        // The first logout, with the live token, succeeds.
        assertTrue(logout.ok().isSuccess());
        // The token is gone on the server: the next call fails through onFailed with code 9.
        Answer<MiniResponse<Void>> again = new Answer<>();
        repo.logout(again);
        assertTrue(again.err().startsWith("9 HTTP 401"));
    }
}
