/*
 * Keeps the ad handlers in one shared instance. The ad service sets them, and the ad bridge reads
 * them at the moment of each request. The fields are volatile, so a handler set on one thread is
 * seen by readers on other threads; readers must check for null.
 */
package com.zentelio.miniworld.ad;

import com.zentelio.miniworld.ad.internal.AdListener;

/**
 * Holds the handlers the ad bridge hands its requests to. Each is null until the ad service sets
 * it.
 */
public class AdServiceFactory {
    private static final AdServiceFactory INSTANCE = new AdServiceFactory();

    /**
     * Each setter replaces its handler outright, and setting null clears it.
     */
    private volatile AdListener.AdEventHandler adEventHandler;
    private volatile AdListener.AdUserSetHandler adUserSetHandler;
    private volatile AdListener.MiniProvider extraProvider;

    private AdServiceFactory() {
    }

    public static AdServiceFactory getInstance() {
        return INSTANCE;
    }

    public AdListener.AdEventHandler getAdEventHandler() {
        return adEventHandler;
    }

    public void setAdEventHandler(AdListener.AdEventHandler adEventHandler) {
        this.adEventHandler = adEventHandler;
    }

    public AdListener.AdUserSetHandler getAdUserSetHandler() {
        return adUserSetHandler;
    }

    public void setAdUserSetHandler(AdListener.AdUserSetHandler adUserSetHandler) {
        this.adUserSetHandler = adUserSetHandler;
    }

    public AdListener.MiniProvider getExtraProvider() {
        return extraProvider;
    }

    public void setExtraProvider(AdListener.MiniProvider extraProvider) {
        this.extraProvider = extraProvider;
    }
}
