package com.zentelio.miniworld.ad;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * An Executor that posts to the main looper, so a task runs later even when handed over on the
 * main thread.
 */
public class MainThread {
    private static final Executor EXECUTOR = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    public static Executor get() {
        return EXECUTOR;
    }
}
