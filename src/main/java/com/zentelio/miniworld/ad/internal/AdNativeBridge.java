/*
 * Static entry points that forward native ad commands and user settings to handlers from
 * AdServiceFactory, and push ad results and events back into Lua. The show, remove and personalize
 * calls post a runnable to MainThread, look up the handler when it runs, and do nothing if none is
 * set. The Lua calls build a call string such as reportAdEvent(5,7,2,2); and hand it to the extra
 * provider on the calling thread.
 */
package com.zentelio.miniworld.ad.internal;

import com.zentelio.miniworld.ad.AdServiceFactory;
import com.zentelio.miniworld.ad.LogUtils;
import com.zentelio.miniworld.ad.MainThread;

import java.util.concurrent.Executor;

public class AdNativeBridge {

    public static void showNativeAd(final int platformId, final int positionId, final int width, final int height,
                                    final int marginLeft, final int topMargin) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // The handler is looked up when the runnable runs, not when it is posted, so a
                // handler set in between is the one used.
                AdListener.AdEventHandler handler = AdServiceFactory.getInstance().getAdEventHandler();
                if (handler != null) {
                    handler.showNativeAd(platformId, positionId, width, height, marginLeft, topMargin);
                }
            }
        };
        mainThread().execute(run);
    }

    public static void removeNativeAd(final int platformId, final int positionId) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                AdListener.AdEventHandler handler = AdServiceFactory.getInstance().getAdEventHandler();
                if (handler != null) {
                    handler.removeNativeAd(platformId, positionId);
                }
            }
        };
        mainThread().execute(run);
    }

    // 非正常回调事件
    public static void showAdUnusualEvent(int platformId, int positionId, int onState) {
        // onState is only logged. The event sent is always play_fair, whatever the state.
        LogUtils.i("showAdUnusualEvent ", platformId, " ", positionId, " " + onState);
        // No ad type is set, so listeners receive this event with a null iAdType.
        AdEvent.eventQueue().notifyEvent(new AdEvent(platformId, positionId, AdEvent.State.play_fair));
    }

    // 更新用户个性化设置
    public static void updateUserPersonalize(final boolean personalize) {
        LogUtils.i("updateUserPersonalize ", personalize);
        Runnable run = new Runnable() {
            @Override
            public void run() {
                AdListener.AdUserSetHandler handler = AdServiceFactory.getInstance().getAdUserSetHandler();
                if (handler != null) {
                    handler.updateUserSet(new AdUserSet(personalize));
                }
            }
        };
        mainThread().execute(run);
    }

    //执行 lua 函数
    public static void javaCallLuaEvent(String funName, Object... args) {
        // Example: javaCallLuaEvent("f", "a\"b", 3, null) builds f("a\"b",3,null); because
        // StringBuffer appends a null argument as the text null. Other non-String values go in
        // through toString, so true stays true.
        StringBuffer bufferString = new StringBuffer();
        bufferString.append(funName).append("(");
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg instanceof String) {
                // 转义特殊字符，避免破坏 Lua 语句
                String escaped = ((String) arg).replace("\\", "\\\\").replace("\"", "\\\"")
                        .replace("\n", "\\n").replace("\r", "\\r");
                bufferString.append("\"").append(escaped).append("\"");   //字符串增加双引号
            } else {
                bufferString.append(arg);
            }
            // Arguments are separated by a comma with no space, and there is no trailing comma.
            // With no arguments the result is funName();.
            if (i < args.length - 1) {
                bufferString.append(",");
            }
        }
        bufferString.append(");");
        String luaString = bufferString.toString();
        // The string is built even when there is no provider, and is then dropped. The call runs
        // on the caller's thread, not on MainThread.
        AdListener.MiniProvider extraProvider = AdServiceFactory.getInstance().getExtraProvider();
        if (extraProvider != null) {
            extraProvider.callLuaString(luaString);
        }
    }

    //广告观看回调
    public static void javaCallLuaADResult(int result) {
        AdListener.MiniProvider extraProvider = AdServiceFactory.getInstance().getExtraProvider();
        if (extraProvider != null) {
            // The result is passed on unchanged, with no mapping.
            extraProvider.onWatchAD(result);
        }
    }

    //广告事件上报给 lua
    public static void javaCallLuaAdEvent(int platformId, int positionId, AdActionWorker.IAdType iAdType, AdEvent.State state) {
        // A null iAdType or state throws NullPointerException in the switch.
        int adType;
        // Type codes: i_video 6, i_image 2, native_render 3, anything else 1. State codes:
        // play_start 1, ad_click 2, any other 3. A click on an i_image ad, platformId 5, positionId 7,
        // sends reportAdEvent(5,7,2,2);
        switch (iAdType) {
            case i_video:
                adType = 6;
                break;
            case i_image:
                adType = 2;
                break;
            case native_render:
                adType = 3;
                break;
            default:
                adType = 1;
                break;
        }
        int adState;
        switch (state) {
            case play_start:
                adState = 1;
                break;
            case ad_click:
                adState = 2;
                break;
            default:
                adState = 3;
                break;
        }
        javaCallLuaEvent("reportAdEvent", platformId, positionId, adType, adState);
    }

    /**
     * The executor that all the posted runnables in this class go through.
     */
    public static Executor mainThread() {
        return MainThread.get();
    }
}
