/*
 * Combines up to 26 jobs, each addressed by a letter from A to Z in the order added, and runs them
 * in the order given by a JobOrderExpression. The digits 1 to 9 stand for A to I. Per-job wrappers
 * store each Result by index, notify that job's observer and count down latch groups. A latch
 * group posts its callback once every distinct letter in its expression has a result. When the
 * chain completes, fails or is cancelled, clearRemaining gives every job still without a result a
 * NotPerformedException and then hands the whole result list to the listener.
 */
package cn.briletia.common.rx;

import android.os.Looper;

import cn.briletia.common.collection.PersistList;
import cn.briletia.common.rx.exception.NotPerformedException;
import cn.briletia.common.rx.inner.JobOrderExpression;
import cn.briletia.common.rx.inner.RxExecutor;
import cn.briletia.common.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * JobSet是一个异步任务合并工具，他可以按顺序表达式把多个异步任务有序执行并返回结果。
 * 
 */
public class JobSet extends Job<Object> {

	/**
	 * getObservable prefers the job's own observable over the stored field.
	 */
	private static class JobEntry<T> {
		private rx.Observable<T> observable;
		private IJob<T> job;

		private rx.Observable<T> getObservable() {
			if (job != null) return job.toObservable();
			return observable;
		}

		private JobEntry(IJob<T> job) {
			if (job == null) throw new IllegalArgumentException("job can not be null");
			this.job = job;
		}
	}

	/**
	 * A full Subscriber takes precedence over the separate next and error actions. With neither
	 * set, each notify does nothing.
	 */
	private static class ResultObserver<T> {
		private static final ResultObserver EMPTY = new ResultObserver();

		private rx.functions.Action1<? super T> nextAction;
		private rx.functions.Action1<Throwable> errorAction;
		private rx.Subscriber<T> observer;

		public void notifyCompleted() {
			if (observer != null) observer.onCompleted();
		}

		public void notifyError(Throwable error) {
			if (observer != null) {
				observer.onError(error);
				return;
			}

			if (errorAction == null) {
				return;
			}
			errorAction.call(error);
		}

		@SuppressWarnings("unchecked")
		public void notifyNext(T result) {
			if (observer != null) {
				observer.onNext(result);
				return;
			}

			if (nextAction == null) {
				return;
			}
			nextAction.call(result);
		}
	}

	/**
	 * A callback waiting on a set of jobs. The counter counts down once per job result and never
	 * drops below zero.
	 */
	private static class LatchGroup {
		private AtomicInteger counter;
		private String expression;
		private LatchCallback callback;

		private void countDown() {
			if (!isReleased()) {
				counter.decrementAndGet();
			}
		}

		private boolean isReleased() {
			return counter.get() <= 0;
		}

		/**
		 * The callback gets the same results list object, not a copy, and reads it when it runs on
		 * the main thread.
		 */
		private void dispatch(final PersistList<Result> results) {
			if (callback == null) {
				return;
			}
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.onLatchReleased(results);
				}
			});
		}

		private LatchGroup(String expression, LatchCallback callback) {
			// The counter starts at the number of distinct letters in the expression, since each
			// job releases it only once.
			HashSet<Character> letters = new HashSet<>();
			// For "ABA" the set is {A, B}, so the counter starts at 2.
			for (char c : expression.toCharArray()) letters.add(c);
			counter = new AtomicInteger(letters.size());
			this.expression = expression;
			this.callback = callback;
		}
	}

	/**
	 * Not static, so notifyResult reads the JobSet's results field at the moment it is called.
	 */
	private class Listener {
		private rx.functions.Action0 startAction;
		private rx.functions.Action1<PersistList<Result>> resultAction;

		private void notifyResult() {
			if (resultAction != null) resultAction.call(results);
		}

		private void notifyStart() {
			if (startAction != null) startAction.call();
		}

		private Listener(rx.functions.Action1<PersistList<Result>> resultAction) {
			this(null, resultAction);
		}

		private Listener(rx.functions.Action0 startAction, rx.functions.Action1<PersistList<Result>> resultAction) {
			this.startAction = startAction;
			this.resultAction = resultAction;
		}
	}

	private Listener listener;
	private rx.Observable cachedObservable;
	private List<JobEntry> jobs = new ArrayList<>();
	private PersistList<ResultObserver> observers = new PersistList<>(ResultObserver.EMPTY);
	// 计算结果
	private PersistList<Result> results = new PersistList<>(new Result());
	private PersistList<HashSet<LatchGroup>> latches = new PersistList<>(new HashSet<LatchGroup>());
	private Map<String, LatchCallback> latchExpressions = new HashMap<>();

	private JobOrderExpression orderExpression = JobOrderExpression.EMPTY;
	private ExecutionListener executionListener = ExecutionListener.DEFAULT;

	private boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	public static JobSet create() {
		return new JobSet();
	}

	/**
	 * Each digit is shifted by its offset from '1', so "1<2" becomes "A<B", and '0' becomes '@',
	 * which registerLatches rejects. Other characters pass through unchanged.
	 */
	private String normalizeExpression(String expression) {
		// Compatible with numerical expression. eg: 1 < 2
		StringBuilder builder = new StringBuilder();
		char[] chars = expression.toCharArray();
		for (char c : chars) {
			if (Character.isDigit(c)) builder.append((char)(c - '1' + 'A'));
			else builder.append(c);
		}
		return builder.toString();
	}

	/**
	 * Counts down each group watching this index. Any group that reaches zero is removed from this
	 * index's set and dispatched.
	 */
	private void releaseLatches(int index) {
		HashSet<LatchGroup> groups = latches.get(index);
		if (groups == null) return;

		Iterator<LatchGroup> iterator = groups.iterator();
		while (iterator.hasNext()) {
			LatchGroup group = iterator.next();
			group.countDown();
			if (group.isReleased()) {
				iterator.remove();
				group.dispatch(results);
			}
		}
	}

	private <T> JobSet addJob(IJob<T> job, ResultObserver<T> observer) {
		return addJobEntry(new JobEntry<T>(job), observer);
	}

	private <T> JobSet addJobEntry(JobEntry<T> jobEntry, ResultObserver<T> observer) {
		if (jobEntry == null) {
			throw new IllegalArgumentException("job should not be null.");
		}
		// The check runs before adding, so it allows 26 entries, matching latch letters A to Z.
		if (jobs.size() >= 26) {
			throw new IllegalStateException(String.format(Locale.getDefault(),
					"Can not support more than %d jobs currently.", 26));
		}

		// These four lists grow together, so one index addresses a job, its observer, its result
		// slot and its latch set. A null result slot marks a job that is still pending.
		jobs.add(jobEntry);
		this.observers.add(observer);
		this.results.add(null);
		this.latches.add(null);
		return this;
	}

	/**
	 * Each job observable is wrapped to record its outcome by index. An entry with no observable
	 * becomes an empty observable, so the indices stay aligned.
	 */
	private <T> rx.Observable buildObservable() {
		List<rx.Observable<?>> observables = new ArrayList<>();
		for (int i = 0; i < jobs.size(); i++) {
			final int jobIndex = i;
			final rx.Observable<T> observable = jobs.get(i).getObservable();
			if (observable == null) {
				observables.add(rx.Observable.empty());
				continue;
			}

			observables.add(
				observable.doOnNext(new rx.functions.Action1<T>() {
						@Override
					public void call(T t) {
						// The result is stored before latches are released, so latch callbacks
						// find it in the list.
						results.set(jobIndex, new Result(t, null));
							ResultObserver<T> observer = observers.remove(jobIndex);
						if (observer != null) {
							observer.notifyNext(t);
							observer.notifyCompleted();
						}
						releaseLatches(jobIndex);
						executionListener.onJobResult(observable, t);
					}
				}).doOnError(new rx.functions.Action1<Throwable>() {
						@Override
					public void call(Throwable error) {
						results.set(jobIndex, new Result(null, error));
							ResultObserver<T> observer = observers.remove(jobIndex);
						if (observer != null) {
							observer.notifyError(error);
						}
						releaseLatches(jobIndex);
						executionListener.onJobError(observable, error);
					}
				})
			);
		}
		// Whether the whole chain completes or fails, it ends in clearRemaining, which fails any
		// job that produced no result.
		return orderExpression.toObservable(observables)
                .subscribeOn(RxExecutor.scheduler)
                .observeOn(RxExecutor.scheduler)
                .doOnSubscribe(new rx.functions.Action0() {
                @Override
                public void call() {
                    setStatus(IJob.Status.RUNNING);
		    		if (listener == null) return;
		    		mainHandler.post(new Runnable() {
		    			@Override
		    			public void run() {
		    				listener.notifyStart();
		    			}
		    		});
                }
            }).doOnCompleted(new rx.functions.Action0() {
				@Override
				public void call() {
					setStatus(Status.COMPLETED);
					// A null error makes the leftover jobs' NotPerformedException say that the
					// chain completed without them.
					clearRemaining(null);
				}
			}).doOnError(new rx.functions.Action1<Throwable>() {
				@Override
				public void call(Throwable e) {
					setStatus(Status.ERROR);
					clearRemaining(e);
				}
			});
	}

	/**
	 * Whitespace is stripped and digits are mapped before checking, so "1 3" becomes "AC" and
	 * needs at least 3 jobs. Each letter puts the group into that job's latch set.
	 */
	private void registerLatches() {
		if (latchExpressions.isEmpty()) return;
		int jobSize = jobs.size();
		for (Map.Entry<String, LatchCallback> entry : latchExpressions.entrySet()) {
			String pureExpression = entry.getKey().replaceAll("\\s+", "");
			pureExpression = normalizeExpression(pureExpression);
			LatchGroup group = new LatchGroup(pureExpression, entry.getValue());
			char[] expressions = pureExpression.toCharArray();
			for (char e : expressions) {
				int i = e - 'A';
				// Symbols, lower-case letters and '0' fall outside 0..25, so an expression may
				// hold only job letters or the digits 1 to 9.
				if (i < 0 || i >= 26) {
					throw new IllegalStateException("Only upper case letter acceptable in latch expressions. [" + pureExpression + "]");
				}
				if (i >= jobSize) {
					throw new IllegalStateException(String.format("Only %s jobs to execute, latch expression run out of bounds. [%s] ", jobSize, pureExpression));
				}
				HashSet<LatchGroup> groups = latches.get(i);
				if (groups == null) {
					groups = new HashSet<>();
					latches.set(i, groups);
				}
				groups.add(group);
			}
		}
	}

	/**
	 * Every job whose result slot is null gets a NotPerformedException, which wraps the chain's
	 * error when there is one. Its observer is told on the main thread, and its latches are
	 * counted down so that groups waiting on skipped jobs still fire.
	 */
	private void clearRemaining(Throwable error) {
		Logger.errorWithThrowable("JobSet", "Clear Remains Ob====================================== ", error);

		for (int i = 0; i < observers.size(); i++) {
			if (results.get(i) != null) continue;

			Throwable nError;
			if (error == null) {
				nError = new NotPerformedException("Job was canceled although job chain complete.");
			} else {
				nError = new NotPerformedException("Job was canceled since job chain end with error ", error);
			}

			results.set(i, new Result(null, nError));
			ResultObserver observer = observers.get(i);
			
			if (observer != null) {
				final ResultObserver co = observer;
				final Throwable ne = nError;
				// Runs inline on the main thread and is posted otherwise, so observers are always
				// notified on the main thread.
				if (isMainThread()) {
					co.notifyError(ne);
				} else {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							co.notifyError(ne);
						}
					});
				}
			}
			releaseLatches(i);
		}

		if (listener != null) {
			if (isMainThread()) {
				listener.notifyResult();
			} else {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.notifyResult();
					}
				});
			}
		}
		observers.clear();
	}

	/**
	 * True when no entry has a non-empty observable or a job other than EMPTY_JOB. A set with no
	 * entries also counts as empty.
	 */
	public boolean isEmpty() {
		for (JobEntry entry : this.jobs) {
			if (entry.observable != null && entry.observable != rx.Observable.empty()) return false;
			if (entry.job != null && entry.job != IJob.EMPTY_JOB) return false;
		}
		return true;
	}

	public JobSet setCallbacks(rx.functions.Action0 onStart, rx.functions.Action1<PersistList<Result>> onResult) {
		listener = new Listener(onStart, onResult);
		return this;
	}

	public JobSet setCallback(rx.functions.Action1<PersistList<Result>> onResult) {
		listener = new Listener(onResult);
		return this;
	}
	
	public JobSet setOrderExpression(String expression) {
		if (expression != null)
			orderExpression = new JobOrderExpression(normalizeExpression(expression));
		return this;
	}
	
	/**
	 * Cached without locking, unlike Job's version. The first call builds with the order
	 * expression set at that time, so setOrderExpression must come first.
	 */
	@Override
	public rx.Observable<Object> toObservable() {
		if (cachedObservable == null)
			cachedObservable = buildObservable();
		return cachedObservable;
	}
	
	@Override
	public void cancel() {
		// Only a RUNNING set is cancelled. Cancelling fails every unfinished job and notifies the
		// listener.
		if (!getStatus().isRunning())  return;
		super.cancel();
		clearRemaining(new NotPerformedException("JobSet Canceled by User"));
	}

	@Override
	protected rx.Subscription createSubscription() {
		executionListener.onStart();

		// Latches are registered here on the pool thread, just before subscribing, so jobs and
		// latches must all be set up before execute.
		registerLatches();
		executionListener.onObservable(toObservable());

		rx.Subscription subscription = toObservable().subscribe(new rx.Subscriber<Object>() {
			@Override
			public void onCompleted() {
				executionListener.onComplete();
			}

			@Override
			public void onError(Throwable e) {
				executionListener.onError(e);
			}

			@Override
			public void onNext(Object o) {
				executionListener.onNext(o);
			}

			@Override
			public void onStart() {
				// Adds a hook that tells the execution listener when this subscription is
				// unsubscribed.
				add(rx.subscriptions.Subscriptions.create(new rx.functions.Action0() {
					@Override
					public void call() {
						executionListener.onUnsubscribe();
					}
				}));
			}
		});

		executionListener.onSubscribe(subscription);
		return subscription;
	}

	public <T> JobSet add(IJob<T> job) {
		return addJob(job, null);
	}

	// Check fully executed
	public boolean hasUnfinished() {
		// A slot counts as finished only when it holds a value. A failed job's Result has no
		// value, so errors also count as unfinished.
		for (Result result : results) {
			if (result == null || !result.hasValue()) {
			    return true;
		    }
		}
		return false;
	}

	@Override
	protected rx.Scheduler getObserveScheduler() {
		return null;
	}

	@Override
	protected rx.Scheduler getSubscribeScheduler() {
		return null;
	}

	public interface LatchCallback {
		void onLatchReleased(PersistList<Result> results);
	}

	/**
	 * Overridable no-op hooks. The whole-chain events come from createSubscription, and the
	 * per-job results or errors come from the wrappers in buildObservable.
	 */
	public static class ExecutionListener {
		public static ExecutionListener DEFAULT = new ExecutionListener();
		protected void onStart() {};
		protected void onObservable(rx.Observable observable) {};
		protected void onSubscribe(rx.Subscription subscription) {};
		protected void onNext(Object o) {};
		protected void onError(Throwable error) {};
		protected void onComplete() {};
		protected void onUnsubscribe() {};

		protected void onJobResult(rx.Observable<?> job, Object result) {};
		protected void onJobError(rx.Observable<?> job, Throwable error) {};
	}

	/**
	 * Never emits, since JobSet's own toObservable does not build from this OnSubscribe.
	 */
	@Override
	public void call(rx.Subscriber<? super Object> t) {  }
}
