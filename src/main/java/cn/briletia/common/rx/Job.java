/*
 * The base for async jobs. Subclasses supply the schedulers and optional callbacks, and call()
 * produces the values. toObservable builds the pipeline once and caches it. execute() marks the
 * job RUNNING, swaps in a fresh CancellableSubscription and subscribes on RxExecutor's pool, and
 * cancel() unsubscribes it. Status changes go through setStatus under lock. onStart and onCancel
 * are posted to the main handler, while onNext, onComplete and onError run on the observing
 * thread.
 */
package cn.briletia.common.rx;

import android.os.Handler;

import cn.briletia.common.AppContext;
import cn.briletia.common.rx.inner.RxExecutor;

/**
 * 这个类实际是一个asyncTask的近似，他只是对asyncTask的线程调度进行了RxJava上的实现
 * 
 */
public abstract class Job<T> implements IJob<T>, rx.Observable.OnSubscribe<T> {
	protected static final Handler mainHandler = AppContext.getMainHandler();
	
	private IJob.Status status;
	private rx.Observable<T> observable;

	private CancellableSubscription subscription;
	private final Object lock = new Object();
	
	public Job() {
		status = Status.IDLE;
	}
	
	@Override
	public rx.Observable<T> toObservable() {
		// The unlocked read skips locking once the observable is built. The second read under the
		// lock stops two threads from building it twice.
		rx.Observable<T> cached = observable;
		if (cached != null) return cached;
		
		synchronized (this) {
			cached = observable;
			if (cached != null) return cached;
			
			// The schedulers are read only here, so later changes have no effect. A null scheduler
			// skips that operator.
			rx.Scheduler subscribeScheduler = getSubscribeScheduler();
			rx.Scheduler observeScheduler = getObserveScheduler();

			rx.Observable<T> built = rx.Observable.create(this);
			
			if (subscribeScheduler != null) {
				built = built.subscribeOn(subscribeScheduler);
			}

			if (observeScheduler != null) {
				built = built.observeOn(observeScheduler);
			}

			// The callback getters are called on each event rather than captured, so subclasses
			// can still change a callback until its event fires.
			observable = built.doOnSubscribe(new rx.functions.Action0() {
				@Override
				public void call() {
					setStatus(Status.RUNNING);
					final rx.functions.Action0 onStart = Job.this.onStart();
					if (onStart == null) return;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							onStart.call();
						}
					});
				}
			}).doOnNext(new rx.functions.Action1<T>() {
				@Override
				public void call(T t) {
					rx.functions.Action1<T> onNext = Job.this.onNext();
					if (onNext == null) return;
					onNext.call(t);
				}
			}).doOnCompleted(new rx.functions.Action0() {
				@Override
				public void call() {
					setStatus(Status.COMPLETED);
					final rx.functions.Action0 onComplete = Job.this.onComplete();
					if (onComplete != null) onComplete.call();
				}
			}).doOnError(new rx.functions.Action1<Throwable>() {
				@Override
				public void call(Throwable throwable) {
					setStatus(Status.ERROR);
					final rx.functions.Action1<Throwable> onError = Job.this.onError();
					if (onError == null) return;
					onError.call(throwable);
				}
			});
			
			return observable;
		}
	}

	public boolean isFinished() {
		synchronized (lock) {
			return status.isFinished();
		}
	}

	@Override
	public void cancel() {
		// A completed or failed job returns here, so it never becomes CANCELED and never fires
		// onCancel.
		if (status.isFinished()) return;

		synchronized (lock) {
			if (subscription != null && !subscription.isUnsubscribed()) {
				subscription.unsubscribe();
			}
			subscription = null;
			setStatus(Status.CANCELED);
		}
		// The callback is fetched after the lock is released and runs later on the main thread.
		final rx.functions.Action0 onCancel = onCancel();
		if (onCancel == null) {
			return;
		}

		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				onCancel.call();
			}
		});
	}

	@Override
	public void execute() {
		// Only a RUNNING job is rejected. An idle, finished or cancelled job can run again, and
		// any live old subscription is unsubscribed first.
		if (status.isRunning()) throw new IllegalStateException(
				"Job can not be executed twice. Invoke getStatus() or isFinished() to check the status before execution.");

		final CancellableSubscription created;
		synchronized (lock) {
			if (subscription != null && !subscription.isUnsubscribed()) {
				subscription.unsubscribe();
			}
			created = new CancellableSubscription();
			subscription = created;
			setStatus(Status.RUNNING);
		}
		// Job把subscription执行在线程池里
		RxExecutor.executor.execute(new Runnable() {
			@Override
			public void run() {
				created.setSubscription(createSubscription());
			}
		});
	}

	@Override
	public Status getStatus() {
		synchronized (lock) {
			return status;
		}
	}

	/**
	 * The handlers are empty because results reach callers through the doOnNext and doOnError side
	 * effects. Defining onError also stops RxJava from raising OnErrorNotImplementedException.
	 */
	protected rx.Subscription createSubscription() {
		return toObservable().subscribe(new rx.Subscriber<T>() {
			@Override
			public void onCompleted() {
			}

			@Override
			public void onError(Throwable e) {
			}

			@Override
			public void onNext(T t) {
			}
		});
	}

	protected void setStatus(Status status) {
		// Null is ignored, so status stays non-null after construction.
		if (status == null) return;
		synchronized (lock) {
			this.status = status;
		}
	}

	protected abstract rx.Scheduler getObserveScheduler();
	protected abstract rx.Scheduler getSubscribeScheduler();

	protected rx.functions.Action0 onCancel() { return null; }
	protected rx.functions.Action1<T> onNext() { return null; }
	protected rx.functions.Action1<Throwable> onError() { return null; }
	protected rx.functions.Action0 onStart() { return null; }
	protected rx.functions.Action0 onComplete() { return null; }
}
