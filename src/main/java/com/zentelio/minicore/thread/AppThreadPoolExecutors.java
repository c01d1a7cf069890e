/*
 * Builds thread pools that can refuse shutdown requests, plus two preset pools and a factory that
 * names their threads. When forbidQuit is set, shutdown and shutdownNow do nothing, and only
 * forceShutdown stops the pool. ThreadFactoryImpl makes every thread non-daemon, gives it maximum
 * priority and names it PREFIX, the pool name and a counter, joined by underscores.
 */
package com.zentelio.minicore.thread;

import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AppThreadPoolExecutors extends ThreadPoolExecutor {
    private boolean forbidQuit;

    public AppThreadPoolExecutors(int corePoolSize, int maximumPoolSize, long keepAliveTime,
            TimeUnit unit, BlockingQueue<Runnable> workQueue, String name, boolean forbidQuit) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, new ThreadFactoryImpl(name));
        this.forbidQuit = forbidQuit;
    }

    public AppThreadPoolExecutors(int corePoolSize, int maximumPoolSize, long keepAliveTime,
            TimeUnit unit, BlockingQueue<Runnable> workQueue, String name) {
        this(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, name, false);
    }

    /**
     * 禁止退出
     */
    @Override
    public void shutdown() {
        if (!forbidQuit) {
            super.shutdown();
        }
    }

    @Override
    public List<Runnable> shutdownNow() {
        if (!forbidQuit) {
            return super.shutdownNow();
        }
        // While shutdown is forbidden, callers get null rather than a list of pending tasks and
        // must handle that.
        return null;
    }

    /**
     * This bypasses forbidQuit but uses the graceful shutdown, so tasks already queued still run.
     */
    public void forceShutdown() {
        super.shutdown();
    }

    ///////////////////////////////////////////////////////////////////////////
    // 默认线程池
    ///////////////////////////////////////////////////////////////////////////

    public static AppThreadPoolExecutors createAppDiskThread() {
        int cpu = getCPUSupportThreadSize();
        // Threads above the core two start only when the 128-slot queue is full. With a keep-alive
        // of 0 they end as soon as they are idle. A task that arrives when the pool is at its
        // maximum and the queue is full is rejected by the default AbortPolicy.
        return new AppThreadPoolExecutors(2, cpu, 0L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(128), "diskThread", true);
    }

    public static AppThreadPoolExecutors createAppNetThread() {
        int defCount = 4;
        // Core equals maximum, so this pool keeps exactly four threads, and extra work waits in
        // the queue of 128.
        return new AppThreadPoolExecutors(defCount, defCount, 0L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(128), "netThread", true);
    }

    /**
     * 获取CPU数量
     */
    public static int getCPUSupportThreadSize() {
        return Runtime.getRuntime().availableProcessors();
    }


    public static class ThreadFactoryImpl implements ThreadFactory {
        public static final String PREFIX = "MC";
        /**
         * The counter starts at 0, so the first thread of the net pool is MC_netThread_0. It is
         * shared by every thread this factory creates.
         */
        private final AtomicInteger total = new AtomicInteger();
        private String threadName = "default";

        public ThreadFactoryImpl(String threadName) {
            // A null or empty name keeps "default".
            if (!TextUtils.isEmpty(threadName)) {
                this.threadName = threadName;
            }
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, createThreadName());
            // A new thread inherits the daemon flag of the thread that creates it, so the flag is
            // reset here.
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            thread.setPriority(Thread.MAX_PRIORITY);
            return thread;
        }

        private String createThreadName() {
            StringBuffer sb = new StringBuffer();
            sb.append(PREFIX);
            sb.append("_");
            sb.append(threadName);
            sb.append("_");
            sb.append(total.getAndIncrement());

            return sb.toString();
        }
    }

}
