/*
 * A Job whose callbacks are plain fields set through chained setters, with the work supplied by
 * compute(). By default it subscribes on a new thread and observes on the app's default scheduler.
 * Job reads the schedulers only when it first builds and caches the observable, so the scheduler
 * setters must run before toObservable or execute. call() runs compute() on the subscribing thread
 * and emits its value and then completion, or passes any throwable to onError. For that duration
 * it may change the thread's priority. The scheduler getters and toObservable are final, so
 * subclasses keep the pipeline that Job builds.
 */
package cn.briletia.common.rx;

import cn.briletia.common.rx.inner.schedulers.AppSchedulers;
import cn.briletia.common.util.ThreadUtils;

/**
 * 这个类将Job执行过程中的各个事件通过回调来设置。
 *
 */

public abstract class CallbackJob<T> extends Job<T> {

    private rx.Scheduler subscribeScheduler;
    private rx.Scheduler observeScheduler;

    private rx.functions.Action1<Throwable> onError;
    private rx.functions.Action1<T> onNext;
    private rx.functions.Action0 onCancel;
    private rx.functions.Action0 onStart;

    /**
     * Starts at Integer.MIN_VALUE, which is outside -19..19, so call() leaves the thread priority
     * alone. No method here changes it.
     */
    private int priority;

    public CallbackJob() {
        this.subscribeScheduler = AppSchedulers.newThread();
        this.observeScheduler = AppSchedulers.defaultScheduler();
        this.priority = Integer.MIN_VALUE;
    }

    @Override
    public final rx.Observable<T> toObservable() {
        return super.toObservable();
    }

    @Override
    protected final rx.Scheduler getObserveScheduler() {
        return this.observeScheduler;
    }

    @Override
    protected rx.functions.Action0 onCancel() {
        return this.onCancel;
    }

    @Override
    protected rx.functions.Action1<Throwable> onError() {
        return this.onError;
    }

    @Override
    protected rx.functions.Action1<T> onNext() {
        // Job asks for this callback on every emitted item before running it, so the status
        // becomes COMPLETED even when no onNext is set.
        setStatus(IJob.Status.COMPLETED);
        return this.onNext;
    }

    @Override
    protected rx.functions.Action0 onStart() {
        return this.onStart;
    }

    @Override
    protected final rx.Scheduler getSubscribeScheduler() {
        return this.subscribeScheduler;
    }

    @Override
    public final void call(rx.Subscriber<? super T> t) {
        // Here, cancel means the priority will be changed and restored. It is true only off the
        // main thread, when the priority differs from the current one and lies in -19..19.
        boolean cancel = false;
        int old = ThreadUtils.getThreadPriority();
        if (!ThreadUtils.isMainThread() && priority != old &&
                priority >= -19 &&
                priority <= 19) {
            cancel = true;
        }

        if (cancel) android.os.Process.setThreadPriority(priority);

        // Any throwable from compute, Errors included, goes to onError. onCompleted follows only a
        // successful onNext.
        try {
            t.onNext(compute());
            t.onCompleted();
        } catch (Throwable error) {
            t.onError(error);
        }

        // Puts back the old priority only if it was changed above.
        if (cancel) android.os.Process.setThreadPriority(old);
    }

    public CallbackJob<T> setObserveScheduler(rx.Scheduler scheduler) {
        // A null scheduler is ignored, so a default always remains.
        if (scheduler != null) this.observeScheduler = scheduler;
        return this;
    }

    public CallbackJob<T> setSubscribeScheduler(rx.Scheduler scheduler) {
        if (scheduler != null) this.subscribeScheduler = scheduler;
        return this;
    }
    public CallbackJob<T> setOnCancel(rx.functions.Action0 onCancel) {
        this.onCancel = onCancel;
        return this;
    }

    public CallbackJob<T> setOnNext(rx.functions.Action1<T> onNext) {
        this.onNext = onNext;
        return this;
    }

    public CallbackJob<T> setOnError(rx.functions.Action1<Throwable> onError) {
        this.onError = onError;
        return this;
    }

    /**
     * Replaces both onNext and onError with wrappers that build one Result. If compute returns
     * null, the action gets Result(null, null), whose hasValue is true. A later setOnNext or
     * setOnError overwrites one half.
     */
    public CallbackJob<T> setOnResult(final rx.functions.Action1<Result> action) {
        onNext = new rx.functions.Action1<T>() {
            @Override
            public void call(T t) {
                action.call(new Result(t, null));
            }
        };

        onError = new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                action.call(new Result(null, throwable));
            }
        };
        return this;
    }

    public CallbackJob<T> setOnStart(rx.functions.Action0 onStart) {
        this.onStart = onStart;
        return this;
    }

    /**
     * 提示：如果使用异常来控制流程（但是会导致性能下降）
     * 那么尽量使用自定义异常，否则外层catch不知道是给的结果
     * 还是的确发生了异常
     * @throws Throwable 抛异常会被拦截，并传给onError
     */
    protected abstract T compute() throws Throwable;
}
