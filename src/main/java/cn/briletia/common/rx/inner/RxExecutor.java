package cn.briletia.common.rx.inner;

import cn.briletia.common.concurrent.ThreadFactories;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * [RxExecutor]: This is inner used for managing rx executor thread. Thread pool's size is CPU core
 * number plus one, but at most 4.
 * <strong>Never use this executor anywhere, unless you take full responsibility.</strong>
 */
public class RxExecutor {

    public static ExecutorService executor;
    public static Scheduler scheduler;

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Fixed pool of CPU count plus one threads, capped at 4: 2 cores give 3 threads and 8 cores
     * give 4.
     */
    private static final int CORE_POOL_SIZE = Math.min(CPU_COUNT + 1, 4);
    /**
     * The queue is unbounded, so the pool never grows past the core size and submissions are never
     * rejected.
     */
    private static final BlockingQueue<Runnable> TASK_QUEUE = new LinkedBlockingQueue<Runnable>();
    private static final ThreadFactory THREAD_FACTORY = ThreadFactories.create("[RxDispatcher]: thread-%d", 0);

    static {
        executor = new ThreadPoolExecutor(CORE_POOL_SIZE, CORE_POOL_SIZE, 1, TimeUnit.SECONDS, TASK_QUEUE, THREAD_FACTORY);
        scheduler = Schedulers.from(executor);
    }
}
