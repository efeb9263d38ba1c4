/*
 * A CallbackJob whose doInBackground is subscribed on the computation scheduler instead of a new
 * thread. The observing scheduler stays the default unless changed.
 */
package cn.briletia.common.rx;

import cn.briletia.common.rx.inner.schedulers.AppSchedulers;

public abstract class ScheduledJob<T> extends CallbackJob<T> {

    public ScheduledJob() {
        setSubscribeScheduler(AppSchedulers.computation());
    }

    /**
     * 在计算线程上执行，结果交给 onNext，异常交给 onError。
     */
    protected abstract T doInBackground() throws Throwable;

    @Override
    protected final T compute() throws Throwable {
        return doInBackground();
    }
}
