package cn.briletia.common.rx;

import cn.briletia.common.rx.inner.schedulers.AppSchedulers;
import cn.briletia.common.util.ThreadUtils;

/**
 * 这个类将Job执行过程中的各个事件通过回调来设置。
 *
 */

public abstract class CallbackJob<T> extends Job<T> {

    private rx.e_2 subscribeScheduler;
    private rx.e_2 observeScheduler;

    private rx.h.b_2<Throwable> onError;
    private rx.h.b_2<T> onNext;
    private rx.h.a onCancel;
    private rx.h.a onStart;

    private int priority;

    public CallbackJob() {
        this.subscribeScheduler = AppSchedulers.newThread();
        this.observeScheduler = AppSchedulers.defaultScheduler();
        // MIN_VALUE lies outside -19 to 19, so the thread priority is left unchanged by default.
        this.priority = Integer.MIN_VALUE;
    }

    @Override
    public final rx.b_2<T> toObservable() {
        return super.toObservable();
    }

    @Override
    protected final rx.e_2 getObserveScheduler() {
        return this.observeScheduler;
    }

    @Override
    protected rx.h.a onCancel() {
        return this.onCancel;
    }

    @Override
    protected rx.h.b_2<Throwable> onError2() {
        return this.onError;
    }

    @Override
    protected rx.h.b_2<T> onNext2() {
        // The status is set to COMPLETED as soon as the onNext hook is fetched, which happens
        // before the completion hook runs.
        setStatus(IJob.Status.COMPLETED);
        return this.onNext;
    }

    @Override
    protected rx.h.a onStart() {
        return this.onStart;
    }

    @Override
    protected final rx.e_2 getSubscribeScheduler() {
        return this.subscribeScheduler;
    }

    @Override
    public final void call(rx.f_2<? super T> t) {
        boolean cancel = false;
        int old = ThreadUtils.getThreadPriority();
        // The priority changes only off the main thread, only when it differs from the current
        // one, and only inside -19 to 19; the old value is restored afterwards.
        if (!ThreadUtils.isMainThread() && priority != old &&
                priority >= -19 &&
                priority <= 19) {
            cancel = true;
        }

        if (cancel) android.os.Process.setThreadPriority(priority);

        try {
            // Exceptions thrown by compute go to onError; an exception thrown by onNext or
            // onCompleted is also routed there.
            t.onNext(compute());
            t.onCompleted();
        } catch (Throwable error) {
            t.onError(error);
        }

        if (cancel) android.os.Process.setThreadPriority(old);
    }

    public CallbackJob<T> setObserveScheduler(rx.e_2 scheduler) {
        if (scheduler != null) this.observeScheduler = scheduler;
        return this;
    }

    public CallbackJob<T> setSubscribeScheduler(rx.e_2 scheduler) {
        if (scheduler != null) this.subscribeScheduler = scheduler;
        return this;
    }
    public CallbackJob<T> setOnCancel(rx.h.a onCancel) {
        this.onCancel = onCancel;
        return this;
    }

    public CallbackJob<T> setOnNext(rx.h.b_2<T> onNext) {
        this.onNext = onNext;
        return this;
    }

    public CallbackJob<T> setOnError(rx.h.b_2<Throwable> onError) {
        this.onError = onError;
        return this;
    }

    /**
     * Replaces any onNext or onError set earlier; each outcome is wrapped as a Result.
     */
    public CallbackJob<T> setOnResult(final rx.h.b_2<Result> action) {
        onNext = new rx.h.b_2<T>() {
            @Override
            public void call(T t) {
                action.call(new Result(t, null));
            }
        };

        onError = new rx.h.b_2<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                action.call(new Result(null, throwable));
            }
        };
        return this;
    }

    public CallbackJob<T> setOnStart(rx.h.a onStart) {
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
