// Stand-in for the ad network SDKs behind the ad bridge (ad services are not rebuilt). init
// registers it with AdServiceFactory as the native-ad and user-set handler. It "plays" a rewarded
// ad by reporting its show, then its finish, through AdEvent.RealAdBurieder; a native ad shown is
// reported as shown with the native_render type and kept until removed; the personalize setting
// is kept as given.
package com.zentelio.miniworld.ad.network;

import com.zentelio.miniworld.ad.AdServiceFactory;
import com.zentelio.miniworld.ad.LogUtils;
import com.zentelio.miniworld.ad.internal.AdActionWorker;
import com.zentelio.miniworld.ad.internal.AdEvent;
import com.zentelio.miniworld.ad.internal.AdListener;
import com.zentelio.miniworld.ad.internal.AdUserSet;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AdNetwork implements AdListener.AdEventHandler, AdListener.AdUserSetHandler {
    private static final AdNetwork INSTANCE = new AdNetwork();

    /** Native ads on screen, as "platformId:positionId". */
    private final Set<String> nativeAds = ConcurrentHashMap.newKeySet();
    private volatile boolean personalize = true;

    public static void init() {
        AdServiceFactory.getInstance().setAdEventHandler(INSTANCE);
        AdServiceFactory.getInstance().setAdUserSetHandler(INSTANCE);
    }

    public static void showRewardAd(int platformId, int positionId) {
        LogUtils.i("play rewarded ad ", platformId, " ", positionId, " personalize ", INSTANCE.personalize);
        AdEvent.RealAdBurieder burieder = new AdEvent.RealAdBurieder(platformId, positionId);
        burieder.reportAdShow();
        burieder.reportAdFinish();
    }

    @Override
    public void showNativeAd(int platformId, int positionId, int width, int height, int marginLeft, int topMargin) {
        LogUtils.i("show native ad ", platformId, " ", positionId, " ", width, "x", height, " at ", marginLeft, ",", topMargin);
        if (nativeAds.add(platformId + ":" + positionId)) {
            new AdEvent.RealAdBurieder(platformId, positionId).setAdType(AdActionWorker.IAdType.native_render).reportAdShow();
        }
    }

    @Override
    public void removeNativeAd(int platformId, int positionId) {
        LogUtils.i("remove native ad ", platformId, " ", positionId, " ", nativeAds.remove(platformId + ":" + positionId));
    }

    @Override
    public void updateUserSet(AdUserSet userSet) {
        personalize = userSet.personalize;
        LogUtils.i("personalize ", personalize);
    }
}
