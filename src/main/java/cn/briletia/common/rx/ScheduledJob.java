package cn.briletia.common.rx;

import cn.briletia.common.rx.inner.schedulers.AppSchedulers;

public abstract class ScheduledJob<T> extends CallbackJob<T> {

    public ScheduledJob() {
        // Switches from the default new-thread scheduler to the computation scheduler.
        setSubscribeScheduler(AppSchedulers.computation());
    }
}
