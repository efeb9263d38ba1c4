/*
 * Hands out shared RxJava schedulers: the main thread by default, plus new-thread, io and
 * computation schedulers backed by AppExecutors. Each scheduler lives in its own nested holder
 * class. JVM class initialization therefore builds it once, only on first use.
 */
package cn.briletia.common.rx.inner.schedulers;

import android.os.Handler;
import android.os.Looper;

import cn.briletia.common.concurrent.AppExecutors;
import cn.briletia.common.rx.inner.hook.HookHolder;

import rx.Scheduler;
import rx.schedulers.Schedulers;

public final class AppSchedulers {

    public static Scheduler defaultScheduler() {
        // The hook is consulted on every call, so a hooked scheduler takes precedence whenever it
        // returns non-null.
        Scheduler hookedScheduler = HookHolder.getInstance().getHook().getScheduler();
        return hookedScheduler != null ? hookedScheduler : MainThreadHolder.SCHEDULER;
    }

    public static Scheduler newThread() {
        return NewThreadHolder.SCHEDULER;
    }

    public static Scheduler io() {
        return IoHolder.SCHEDULER;
    }

    public static Scheduler computation() {
        return ComputationHolder.SCHEDULER;
    }

    private static class MainThreadHolder {

        /**
         * Posts work to a Handler on the main Looper.
         */
        static final Scheduler SCHEDULER =
                new HandlerScheduler(new Handler(Looper.getMainLooper()));

    }

    private static class NewThreadHolder {

        private static final Scheduler SCHEDULER = Schedulers.from(AppExecutors.newThread());

    }

    private static class IoHolder {

        private static final Scheduler SCHEDULER = Schedulers.from(AppExecutors.io());

    }

    private static class ComputationHolder {

        private static final Scheduler SCHEDULER = Schedulers.from(AppExecutors.computation());

    }

}
