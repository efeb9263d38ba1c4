/*
 * Default hook: it passes scheduled actions through unchanged and supplies no scheduler.
 */
package cn.briletia.common.rx.inner.hook;

import rx.Scheduler;
import rx.functions.Action0;

public class RxHook {

    private static final RxHook INSTANCE = new RxHook();

    public static RxHook getInstance() {
        return INSTANCE;
    }

    public Action0 onScheduleAction(Action0 action) {
        return action;
    }

    /**
     * Returning null makes AppSchedulers.defaultScheduler fall back to the main-thread scheduler.
     */
    public Scheduler getScheduler() { return null; }

}
