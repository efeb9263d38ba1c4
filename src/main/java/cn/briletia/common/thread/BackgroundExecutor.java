/*
 * Supplies two static executors shared across the app: a bounded thread pool, returned by three
 * getters, and a single-thread executor that runs its tasks one at a time in submission order.
 */
package cn.briletia.common.thread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class BackgroundExecutor {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * On a 4-core device this gives 5 core threads and at most 9 threads.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    /**
     * Threads beyond the core count start only once these 128 slots are full; after that, with
     * every thread busy, new tasks are rejected.
     */
    private static final BlockingQueue<Runnable> POOL_WORK_QUEUE =
            new LinkedBlockingQueue<>(128);

    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Threads are numbered from 1 in the order they are created.
            return new Thread(r, "CustomExecutors #" + counter.getAndIncrement());
        }
    };
    private static final ExecutorService SINGLE_THREAD_EXECUTOR = Executors.newSingleThreadExecutor();
    private static final ExecutorService THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 1, TimeUnit.SECONDS, POOL_WORK_QUEUE,
            THREAD_FACTORY);

    public static ExecutorService getInstance() {
        return THREAD_POOL_EXECUTOR;
    }

    public static ExecutorService getExecutor() {
        return THREAD_POOL_EXECUTOR;
    }

    public static ExecutorService getThreadPool() {
        return THREAD_POOL_EXECUTOR;
    }

    public static ExecutorService getSingleThreadExecutor() {
        return SINGLE_THREAD_EXECUTOR;
    }
}
