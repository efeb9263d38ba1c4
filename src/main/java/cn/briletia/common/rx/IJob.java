/*
 * The contract for a unit of async work that can be exposed as an Observable, started, cancelled
 * and queried for status. EMPTY_JOB is one shared no-op whose execute and cancel only change a
 * status that all its users share.
 */
package cn.briletia.common.rx;

public interface IJob<T> {
	IJob EMPTY_JOB = new IJob() {
		private Status status = Status.IDLE;

		@Override
		public rx.Observable toObservable() {
			return rx.Observable.empty();
		}

		@Override
		public void cancel() {
			status = Status.CANCELED;
		}

		@Override
		public void execute() {
			status = Status.COMPLETED;
		}

		@Override
		public Status getStatus() {
			return status;
		}
	};

	rx.Observable<T> toObservable();
	void cancel();
	void execute();
	Status getStatus();

	enum Status {
		IDLE, RUNNING, COMPLETED, ERROR, CANCELED;

		/**
		 * IDLE and RUNNING are the only unfinished states.
		 */
		public boolean isFinished() {
			return this == COMPLETED || this == ERROR || this == CANCELED;
		}

		public boolean isRunning() {
			return this == RUNNING;
		}
	}
}
