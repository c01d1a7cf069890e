/*
 * Carries ad events, made of platform, position, state and ad type, and fans them out to
 * registered listeners on the main thread. Queue is a process-wide singleton that holds a
 * synchronized listener list. register adds a listener without duplicates or removes one, and
 * notifyEvent posts one runnable to MainThread that hands the event to each listener.
 * RealAdBurieder maps each report call to a State and pushes a new AdEvent with its stored ids and
 * type through the queue.
 */
package com.zentelio.miniworld.ad.internal;

import com.zentelio.miniworld.ad.MainThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 广告事件数据
 **/
public class AdEvent {

    public int platformId;
    public int positionId;
    /**
     * The only constructor always overwrites this default, and it may pass null.
     */
    public State state = State.play_finish;
    /**
     * Stays null unless setAdType is called, so receivers that switch on it must handle null.
     */
    public AdActionWorker.IAdType iAdType;

    public AdEvent(int platformId, int positionId, State state) {
        this.platformId = platformId;
        this.positionId = positionId;
        this.state = state;
    }

    public enum State {
        /**
         * The s codes run from -1 to 4. The names are used as they stand.
         */
        no_init(-1), play_fair(0), play_finish(1), play_interrupt(2), play_start(3), ad_click(4);
        public int s;

        State(int s) {
            this.s = s;
        }
    }

    public AdEvent setAdType(AdActionWorker.IAdType adType) {
        iAdType = adType;
        return this;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 广告事件队列
    ///////////////////////////////////////////////////////////////////////////

    public static Queue eventQueue() {
        return Queue.instance;
    }

    public static final class Queue {
        /**
         * Created eagerly when the class loads, so eventQueue always returns this same instance.
         */
        private static final Queue instance = new Queue();

        /**
         * The capacity of 20 is only the initial size and does not limit how many listeners can
         * register.
         */
        private List<AdListener.EventListener> list = Collections.synchronizedList(new ArrayList<AdListener.EventListener>(20));

        private Queue() {
        }

        public Queue register(AdListener.EventListener l, boolean regist) {
            if (regist) {
                // Registering the same listener twice keeps one entry, and removing a listener
                // that is not registered does nothing.
                if (!list.contains(l)) {
                    list.add(l);
                }
            } else {
                list.remove(l);
            }
            return instance;
        }

        public Queue notifyEvent(final AdEvent event) {
            // If no listener is registered at call time, or the event is null, nothing is posted,
            // and a listener that registers later never sees this event.
            if (!list.isEmpty() && event != null) {
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        // The list is copied when the runnable runs on MainThread, so a listener
                        // registered after notifyEvent but before delivery still receives the
                        // event, and a listener may unregister while it is delivered.
                        for (AdListener.EventListener l : new ArrayList<>(list)) {
                            l.receiverAdEvent(event);
                        }
                    }
                };
                MainThread.get().execute(run);
            }
            return instance;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 广告上报
    ///////////////////////////////////////////////////////////////////////////
    public static class RealAdBurieder implements AdActionWorker.AdBurieder {
        private int platformId, positionId;
        /**
         * Used unless setAdType replaces it.
         */
        private AdActionWorker.IAdType iAdType = AdActionWorker.IAdType.r_video;

        public RealAdBurieder(int platformId, int positionId) {
            this.platformId = platformId;
            this.positionId = positionId;
        }

        public RealAdBurieder setAdType(AdActionWorker.IAdType adType) {
            this.iAdType = adType;
            return this;
        }

        @Override
        public void reportAdShow() {
            reportAdEvent(State.play_start);
        }

        @Override
        public void reportAdFinish() {
            reportAdEvent(State.play_finish);
        }

        @Override
        public void reportAdClick() {
            reportAdEvent(State.ad_click);
        }

        @Override
        public void reportPlayFair() {
            reportAdEvent(State.play_fair);
        }

        @Override
        public void reportPlayInterrupt() {
            reportAdEvent(State.play_interrupt);
        }

        protected void reportAdEvent(State state) {
            // Each report builds a fresh AdEvent, so listeners never share one instance between
            // calls.
            AdEvent.eventQueue().notifyEvent(new AdEvent(platformId, positionId, state).setAdType(iAdType));
        }
    }
}
