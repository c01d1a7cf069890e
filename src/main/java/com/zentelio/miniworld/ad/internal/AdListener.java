package com.zentelio.miniworld.ad.internal;

public interface AdListener {

    /**
     * Receives every event of AdEvent.eventQueue() on the main thread.
     */
    interface EventListener {
        void receiverAdEvent(AdEvent event);
    }

    /**
     * Shows and removes native ads; called on the main thread.
     */
    interface AdEventHandler {
        void showNativeAd(int platformId, int positionId, int width, int height, int marginLeft, int topMargin);

        void removeNativeAd(int platformId, int positionId);
    }

    /**
     * Applies the user's ad settings; called on the main thread.
     */
    interface AdUserSetHandler {
        void updateUserSet(AdUserSet userSet);
    }

    /**
     * The game's side: runs Lua code and takes the result of a watched ad.
     */
    interface MiniProvider {
        void callLuaString(String luaCode);

        void onWatchAD(int result);
    }
}
