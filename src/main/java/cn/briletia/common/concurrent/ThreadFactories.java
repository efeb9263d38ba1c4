package cn.briletia.common.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadFactories {

    /**
     * nameFormat 含一个 %d（线程序号，从 1 开始）；priority 在 Thread.MIN_PRIORITY..MAX_PRIORITY
     * 之外（如 0）时保持默认优先级。
     */
    public static ThreadFactory create(final String nameFormat, final int priority) {
        return new ThreadFactory() {
            private final AtomicInteger counter = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, String.format(nameFormat, counter.getAndIncrement()));
                if (priority >= Thread.MIN_PRIORITY && priority <= Thread.MAX_PRIORITY) {
                    thread.setPriority(priority);
                }
                return thread;
            }
        };
    }
}
