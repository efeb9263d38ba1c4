/*
 * Base for singleton caches that fill themselves once from storage and write their changes back in
 * the background. A subclass puts its reading in onLoad, load() runs it until it first completes,
 * and getLoadJob wraps load() as a schedulable job.
 */
package cn.briletia.martin.cache;

import androidx.annotation.WorkerThread;

import cn.briletia.common.concurrent.ThreadFactories;
import cn.briletia.common.rx.CallbackJob;
import cn.briletia.common.rx.IJob;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class CacheRepository {

    /**
     * Static, so every subclass queues its writes on this one thread and they run in a single
     * sequence.
     */
    private static ExecutorService sharedExecutor;

    private boolean loaded = false;

    private CallbackJob loadJob;

    /**
     * Created lazily under the class lock. The pool has one thread and an unbounded queue, so
     * submitted tasks run one at a time in submit order.
     */
    protected static synchronized ExecutorService getSharedExecutor() {
        if (sharedExecutor == null) {
            sharedExecutor = new ThreadPoolExecutor(1, 1, 0L,
                    TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    ThreadFactories.create("[Repo]: thread-%d", Thread.MIN_PRIORITY));
        }
        return sharedExecutor;
    }

    protected static void postToExecutor(Runnable r) {
        if (r != null) {
            getSharedExecutor().submit(r);
        }
    }

    @WorkerThread
    public void load() {
        // The second check under the lock lets concurrent callers run onLoad only once; if onLoad
        // throws, loaded stays false and a later call tries again.
        if (loaded) { return; }
        synchronized (this) {
            if (loaded) { return; }
            onLoad();
            loaded = true;
        }
    }

    public IJob getLoadJob() {
        if (loaded) { return IJob.EMPTY_JOB; }
        // The job is built once and reused on later calls; running it calls load(), which does
        // nothing if loading already happened by another path.
        if (loadJob == null) {
            loadJob = new CallbackJob() {
                @Override
                protected Object compute() {
                    load();
                    return null;
                }
            };
        }
        return loadJob;
    }

    protected abstract void onLoad();

    public boolean isLoaded() {
        if (loaded) { return true; }
        synchronized (this) {
            return loaded;
        }
    }
}
