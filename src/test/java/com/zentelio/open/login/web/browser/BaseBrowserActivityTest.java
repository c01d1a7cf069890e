/*
 * Robolectric tests of the in-app web browser activity. Each case starts the activity through
 * launchWebBrowser from MainActivity, as the game does, then checks the loaded URL, the requested
 * orientation, the lifecycle messages sent to Unity and back-key handling. launch returns the
 * controller so a test can drive later lifecycle steps.
 */
package com.zentelio.open.login.web.browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.KeyEvent;

import com.game.MainActivity;
import com.unity3d.player.UnityPlayer;
import com.zentelio.open.login.module.CallInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class BaseBrowserActivityTest {
    private ActivityController<BaseBrowserActivity> launch(String url, int orientation) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BaseBrowserActivity.launchWebBrowser(main, url, orientation, new CallInfo("Go", "OnWeb", "KMNWLaunchWeb", "{}"));
        // The activity is built from the intent launchWebBrowser asked MainActivity to start, so
        // its extras are exactly those the launch sets.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(BaseBrowserActivity.class, intent).setup();
    }

    private static ShadowWebView web(BaseBrowserActivity a) {
        return shadowOf((android.webkit.WebView) a.iBrowser.getWebView().getView());
    }

    @Test
    public void opensPageInOrientation() {
        BaseBrowserActivity a = launch("https://a.test/p", 0).get();
        assertEquals("https://a.test/p", web(a).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());

        a = launch("game://web?url=" + Uri.encode("https://b.test/q?x=1"), 1).get();
        assertEquals("https://b.test/q?x=1", web(a).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, a.getRequestedOrientation());
    }

    @Test
    public void resumeAndStopTellUnity() {
        // SENT is static and outlives each test, so it is cleared before the test relies on its
        // last entry.
        UnityPlayer.SENT.clear();
        ActivityController<BaseBrowserActivity> c = launch("https://a.test/p", 0);
        assertEquals("Go|OnWeb|{\"funcName\":\"KMNWLaunchWeb\",\"code\":0,\"msg\":\"web is show\"}",
                UnityPlayer.SENT.get(UnityPlayer.SENT.size() - 1));
        c.pause().stop();
        assertEquals("Go|OnWeb|{\"funcName\":\"KMNWLaunchWeb\",\"code\":1,\"msg\":\"web is dismiss\"}",
                UnityPlayer.SENT.get(UnityPlayer.SENT.size() - 1));
    }

    @Test
    public void backWalksHistoryFirst() {
        BaseBrowserActivity a = launch("https://a.test/1", 0).get();
        web(a).pushEntryToHistory("https://a.test/1");
        web(a).pushEntryToHistory("https://a.test/2");
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // Each press is a down and an up event. With two history entries, the first press goes
        // back once and keeps the activity open, and the second is expected to close it.
        a.dispatchKeyEvent(down);
        a.dispatchKeyEvent(up);
        assertEquals(1, web(a).getGoBackInvocations());
        assertFalse(a.isFinishing());
        a.dispatchKeyEvent(down);
        a.dispatchKeyEvent(up);
        assertTrue(a.isFinishing());
    }

    @Test
    public void noUrlFinishes() {
        Intent intent = new Intent().putExtra("key_orientation", 0);
        assertTrue(Robolectric.buildActivity(BaseBrowserActivity.class, intent).create().get().isFinishing());
    }
}
