/*
 * Drives MainActivity through Robolectric to check what it forwards: each lifecycle step to the
 * SDK's activity callback, timed against the activity's own super call; a deep-link URL to Unity;
 * and a store-review request that answers false when no Play Store is present. UnityPlayer.SENT
 * and the MNWSDK callback are shared between tests, so each test clears or resets what it uses.
 */
package com.game;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import com.ea.inappreview.InAppReview;
import com.lorvera.rhsdk.*;
import com.unity3d.player.UnityPlayer;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void lifecycleReachesSdkBeforeSuper() {
        var seen = new ArrayList<>();
        // Each lifecycle entry is tagged with mCalled at that moment, so false means the SDK ran
        // before the activity's super call.
        MNWSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            // Activity.mCalled turns true in the activity's own super call
            void on(String s) { seen.add(s + ReflectionHelpers.getField(UnityPlayer.currentActivity, "mCalled")); }
            public void onNewIntent(Intent i) { on("intent"); }
            public void onCreate() { on("create"); }
            public void onStart() { on("start"); }
            public void onResume() { on("resume"); }
            public void onPause() { on("pause"); }
            public void onStop() { on("stop"); }
            public void onDestroy() { on("destroy"); }
            public void onActivityResult(int r, int c, Intent d) { seen.add(r); }
        });
        var c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().onActivityResult(901, 0, null);
        c.pause().stop();
        // Clearing the flag before destroy keeps the true left by super.onStop from showing up in
        // the destroy entry.
        ReflectionHelpers.setField(c.get(), "mCalled", false); // as ActivityThread does
        c.destroy();
        // The SDK is a singleton, so the callback is removed to keep it out of later tests.
        MNWSDK.getInstance().setActivityCallback(null);
        // Only onNewIntent and onCreate reach the SDK after super; the result code 901 lands
        // between resume and pause, where onActivityResult was called.
        assertEquals("[intenttrue, createtrue, startfalse, resumefalse, 901, pausefalse, stopfalse, destroyfalse]",
                seen.toString());
    }

    @Test
    public void deepLinkGoesToUnityOnce() {
        UnityPlayer.SENT.clear();
        var c = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?x=1"))).setup();
        // These five calls give three messages: the launch URL, then an empty argument once it has
        // been taken, then the x=2 URL; the intent without data adds none.
        c.get().GetLaunchURL();
        c.get().GetLaunchURL();
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?x=2")));
        c.newIntent(new Intent());
        c.get().GetLaunchURL();
        String p = "_IDeeplinkNativeWrapper|HandleURIMessageFromNative|";
        assertEquals(Arrays.asList(p + "game://open?x=1", p, p + "game://open?x=2"), UnityPlayer.SENT);
    }

    @Test
    public void reviewWithoutPlayStoreAnswersFalse() {
        Robolectric.buildActivity(MainActivity.class).setup();
        UnityPlayer.SENT.clear();
        InAppReview.requestStoreReview();
        // The review answer is posted to the main looper, so it only shows in SENT after idling.
        ShadowLooper.idleMainLooper();
        assertEquals("[GoogleInAppReviewListener|OnGooglePlayInAppReviewRequestCompleted|false]",
                UnityPlayer.SENT.toString());
    }
}
