/*
 * Robolectric tests of the one-click phone login dialog. Each test sets a line number on the
 * emulated device, shows the login view, presses one dialog button and checks the single callback
 * the SDK listener receives. Setup starts the in-memory account server and installs a recording
 * listener in MNWSDK before every test.
 */
package com.zentelio.open.login.shanyan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.game.MainActivity;
import com.lorvera.rhsdk.IMNWActivitySDKListener;
import com.lorvera.rhsdk.MNWSDK;
import com.lorvera.rhsdk.verify.UToken;
import com.zentelio.accountserver.AccountServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShanYanControllerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** What MNWSDK's listener heard: method name and first two arguments. */
    private final List<Object[]> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Only the first call in the JVM starts the server, and later calls return at once, so
        // running it before every test costs little.
        AccountServer.start();
        MNWSDK.getInstance().init(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The proxy records each listener call as its name plus up to two arguments, and the
        // length check leaves the second slot null for one-argument callbacks.
        MNWSDK.getInstance().setSDKListener((IMNWActivitySDKListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IMNWActivitySDKListener.class}, (p, m, a) -> heard.add(new Object[]{m.getName(), a[0], a.length > 1 ? a[1] : null})));
    }

    private void setNumber(String number) {
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number(number);
    }

    private Object[] showAndPress(int button) throws Exception {
        assertTrue(ShanYanController.showAuthLoginView("/no/logo.png", new JSONArray("[{\"name\":\"隐私政策\",\"url\":\"https://a.test/p\"}]")));
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // The callback may follow work off the main thread, so the loop idles the main looper
        // until something is heard or ten seconds pass. If it times out, the size check below
        // fails.
        long end = System.currentTimeMillis() + 10_000;
        while (heard.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertEquals(1, heard.size());
        return heard.get(0);
    }

    @Test
    public void confirmLogsInWithServerToken() throws Exception {
        setNumber("13800005678");
        Object[] auth = showAndPress(AlertDialog.BUTTON_POSITIVE);
        assertEquals("onAuthResult", auth[0]);
        UToken token = (UToken) auth[1];
        assertTrue(token.getBodyResult().contains("\"phone\":\"13800005678\""));
        assertSame(token, MNWSDK.getInstance().getUToken());
    }

    @Test
    public void cancelFailsWithCode5() throws Exception {
        setNumber("13800005678");
        assertArrayEquals(new Object[]{"onResult", 5, "取消闪验登录"}, showAndPress(AlertDialog.BUTTON_NEGATIVE));
    }
}
