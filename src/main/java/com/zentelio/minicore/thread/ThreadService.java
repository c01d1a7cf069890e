package com.zentelio.minicore.thread;

/**
 * Holds the app's shared thread pools. They forbid quitting, so a caller's shutdown leaves them
 * running.
 */
public class ThreadService {
    private static final ThreadService INSTANCE = new ThreadService();

    private final AppThreadPoolExecutors netThreads = AppThreadPoolExecutors.createAppNetThread();

    public static ThreadService get() {
        return INSTANCE;
    }

    public AppThreadPoolExecutors netThreads() {
        return netThreads;
    }
}
