/*
 * Checks how AdNativeBridge passes ad calls on: native-ad calls go through the main looper to
 * whatever AdEventHandler is set when they run, ad reports reach each listener registered on the
 * AdEvent queue once, and Lua calls become code strings for the MiniProvider. The handler,
 * provider and queue are shared singletons, so tearDown clears what each test set.
 */
package com.zentelio.miniworld.ad.internal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zentelio.miniworld.ad.AdServiceFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdBridgeTest {
    private final List<String> seen = new ArrayList<>();
    /**
     * Writes each event as platform, position, state and ad type, separated by commas.
     */
    private final AdListener.EventListener listener = e -> seen.add(e.platformId + "," + e.positionId + "," + e.state + "," + e.iAdType);

    @After
    public void tearDown() {
        AdEvent.eventQueue().register(listener, false);
        AdServiceFactory.getInstance().setAdEventHandler(null);
        AdServiceFactory.getInstance().setExtraProvider(null);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nativeAdCallsReachTheHandlerOnTheMainLooperWhenItRuns() {
        // Called before any handler is set; the call waits on the main looper and reaches the
        // handler set below.
        AdNativeBridge.showNativeAd(1, 2, 300, 200, 10, 20);
        AdServiceFactory.getInstance().setAdEventHandler(new AdListener.AdEventHandler() {
            public void showNativeAd(int p, int pos, int w, int h, int l, int t) {
                seen.add("show " + p + "," + pos + "," + w + "," + h + "," + l + "," + t + " " + (Looper.myLooper() == Looper.getMainLooper()));
            }

            public void removeNativeAd(int p, int pos) {
                seen.add("remove " + p + "," + pos);
            }
        });
        assertEquals(0, seen.size());
        idle();
        AdNativeBridge.removeNativeAd(1, 2);
        idle();
        // This removal is posted but the handler is cleared before the looper runs, so it reaches
        // nothing.
        AdNativeBridge.removeNativeAd(3, 4);
        AdServiceFactory.getInstance().setAdEventHandler(null);
        idle();
        assertEquals(List.of("show 1,2,300,200,10,20 true", "remove 1,2"), seen);
    }

    @Test
    public void queueDeliversReportsOnceToEachRegisteredListener() {
        AdListener.EventListener once = new AdListener.EventListener() {
            public void receiverAdEvent(AdEvent e) {
                AdEvent.eventQueue().register(this, false);
            }
        };
        // Registering listener twice still delivers each event once, and once unregisters itself
        // on its first event.
        AdEvent.eventQueue().register(once, true).register(listener, true).register(listener, true);
        // An unusual event becomes play_fair with no ad type.
        AdNativeBridge.showAdUnusualEvent(1, 2, 9);
        AdEvent.RealAdBurieder burieder = new AdEvent.RealAdBurieder(5, 7);
        // A new RealAdBurieder reports with type r_video until setAdType changes it.
        burieder.reportAdClick();
        burieder.setAdType(AdActionWorker.IAdType.i_image).reportPlayInterrupt();
        idle();
        // After unregistering, the reportAdShow below reaches no one.
        AdEvent.eventQueue().register(listener, false);
        burieder.reportAdShow();
        idle();
        assertEquals(List.of("1,2,play_fair,null", "5,7,ad_click,r_video", "5,7,play_interrupt,i_image"), seen);
    }

    @Test
    public void luaCallsReachTheExtraProvider() {
        AdServiceFactory.getInstance().setExtraProvider(new AdListener.MiniProvider() {
            public void callLuaString(String luaCode) {
                seen.add(luaCode);
            }

            public void onWatchAD(int result) {
                seen.add("watched " + result);
            }
        });
        // Strings are quoted with inner quotes escaped, null is written as null, and the call ends
        // with a semicolon.
        AdNativeBridge.javaCallLuaEvent("f", "a\"b", 2, null);
        AdNativeBridge.javaCallLuaAdEvent(5, 7, AdActionWorker.IAdType.i_image, AdEvent.State.ad_click);
        AdNativeBridge.javaCallLuaAdEvent(1, 2, AdActionWorker.IAdType.i_video, AdEvent.State.play_start);
        AdNativeBridge.javaCallLuaAdEvent(1, 2, AdActionWorker.IAdType.native_render, AdEvent.State.play_finish);
        AdNativeBridge.javaCallLuaAdEvent(1, 2, AdActionWorker.IAdType.r_video, AdEvent.State.play_fair);
        AdNativeBridge.javaCallLuaADResult(1);
        // The last two numbers come from the ad type and state: i_image 2, i_video 6,
        // native_render 3, r_video 1; ad_click 2, play_start 1, play_finish 3, play_fair 3;
        // javaCallLuaADResult reaches onWatchAD.
        assertEquals(List.of("f(\"a\\\"b\",2,null);", "reportAdEvent(5,7,2,2);", "reportAdEvent(1,2,6,1);",
                "reportAdEvent(1,2,3,3);", "reportAdEvent(1,2,1,3);", "watched 1"), seen);
    }
}
