/*
 * Backs the Unity ad calls. initAdImpl starts the ad network and subscribes this object to ad
 * events. showRewardAdImpl records the request under its platform and position before asking the
 * network to play. receiverAdEvent answers the recorded request when an end state arrives. Replies
 * go through MNWSDKService.doWrapResponse with code 0 for a finished ad, 1 for any other end state
 * and 2 for unreadable params. A second request for the same platform and position replaces the
 * first, which then gets no reply.
 */
package com.zentelio.open.login.core;

import com.zentelio.miniworld.ad.internal.AdEvent;
import com.zentelio.miniworld.ad.internal.AdListener;
import com.zentelio.miniworld.ad.internal.AdNativeBridge;
import com.zentelio.miniworld.ad.network.AdNetwork;
import com.zentelio.open.login.module.CallInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Unity ad API: sets up the ad network, plays rewarded ads and answers each request when its
 * ad ends.
 */
class MiniAdService implements AdListener.EventListener {
    /** Rewarded-ad requests waiting for their ad to end, by "platformId:positionId". */
    private final Map<String, CallInfo> pendingRewardAds = new ConcurrentHashMap<>();

    void initAdImpl(CallInfo callInfo) {
        AdNetwork.init();
        AdEvent.eventQueue().register(this, true);
        MNWSDKService.getInstance().doWrapResponse(callInfo, 0, "", "");
    }

    void showRewardAdImpl(CallInfo callInfo) {
        try {
            JSONObject json = new JSONObject(callInfo.getRequest().getParam());
            int platformId = json.getInt("platformId");
            int positionId = json.getInt("positionId");
            // Stored before the ad is requested, so an event that arrives immediately still finds
            // the request.
            pendingRewardAds.put(platformId + ":" + positionId, callInfo);
            AdNetwork.showRewardAd(platformId, positionId);
        } catch (JSONException e) {
            // platformId or positionId is missing or not an integer; nothing is stored and no ad
            // is shown.
            MNWSDKService.getInstance().doWrapResponse(callInfo, 2, "bad ad params", "");
        }
    }

    void updateUserPersonalize(CallInfo callInfo) {
        try {
            boolean personalize = new JSONObject(callInfo.getRequest().getParam()).getBoolean("personalize");
            AdNativeBridge.updateUserPersonalize(personalize);
            MNWSDKService.getInstance().doWrapResponse(callInfo, 0, "", "");
        } catch (JSONException e) {
            MNWSDKService.getInstance().doWrapResponse(callInfo, 2, "bad personalize params", "");
        }
    }

    @Override
    public void receiverAdEvent(AdEvent event) {
        // Start and click happen mid-play, so the request stays pending until a later state
        // arrives.
        if (event.state == AdEvent.State.play_start || event.state == AdEvent.State.ad_click) {
            return;
        }
        CallInfo callInfo = pendingRewardAds.remove(event.platformId + ":" + event.positionId);
        if (callInfo != null) {
            // Only a finished ad earns the reward; a failed or interrupted one keeps its state name.
            int code = event.state == AdEvent.State.play_finish ? 0 : 1;
            // For example, play_finish replies with code 0 and msg "play_finish".
            MNWSDKService.getInstance().doWrapResponse(callInfo, code, event.state.name(), "");
        }
    }
}
