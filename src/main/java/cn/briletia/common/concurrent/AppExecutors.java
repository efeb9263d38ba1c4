package cn.briletia.common.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Rx 调度用的线程池：newThread 每个任务一条新线程，io 按需增长的缓存池，computation 固定为 CPU 数。
 */
public class AppExecutors {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    private static final ExecutorService NEW_THREAD = Executors.newCachedThreadPool(
            ThreadFactories.create("[NewThread]: thread-%d", 0));
    private static final ExecutorService IO = Executors.newCachedThreadPool(
            ThreadFactories.create("[IO]: thread-%d", 0));
    private static final ExecutorService COMPUTATION = Executors.newFixedThreadPool(Math.max(CPU_COUNT, 1),
            ThreadFactories.create("[Computation]: thread-%d", 0));

    public static ExecutorService newThread() {
        return NEW_THREAD;
    }

    public static ExecutorService io() {
        return IO;
    }

    public static ExecutorService computation() {
        return COMPUTATION;
    }
}
