package com.zentelio.miniworld.ad.internal;

/**
 * The ad worker that shows ads and reports what happens to them through an AdBurieder.
 */
public interface AdActionWorker {

    enum IAdType {
        r_video, i_video, i_image, native_render
    }

    /**
     * Reports (buries) the points of an ad's life.
     */
    interface AdBurieder {
        void reportAdShow();

        void reportAdFinish();

        void reportAdClick();

        void reportPlayFair();

        void reportPlayInterrupt();
    }
}
