/*
 * Runs RxJava work on an Android Handler's thread. Each worker posts its actions to the handler
 * and tracks them in a CompositeSubscription. Unsubscribing one action removes its pending post,
 * and unsubscribing the worker cancels all of its actions.
 */
package cn.briletia.common.rx.inner.schedulers;

import android.os.Handler;

import java.util.concurrent.TimeUnit;

import cn.briletia.common.rx.inner.hook.HookHolder;
import cn.briletia.common.rx.inner.hook.RxHook;

import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action0;
import rx.internal.schedulers.ScheduledAction;
import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.Subscriptions;

/**
 * <p>
 * A {@link Scheduler} backed by a {@link Handler}.
 */
public final class HandlerScheduler extends Scheduler {

    private final Handler handler;

    /**
     * Package-private, so only classes in this package, such as AppSchedulers, can build one.
     */
    HandlerScheduler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public Worker createWorker() {
        return new HandlerWorker(handler);
    }

    static class HandlerWorker extends Worker {
        final Handler handler;
        private final CompositeSubscription subscriptions = new CompositeSubscription();

        HandlerWorker(Handler handler) {
            this.handler = handler;
        }

        @Override
        public Subscription schedule(Action0 action) {
            // A zero delay still posts, so the action runs on a later turn of the handler's loop,
            // not inline.
            return schedule(action, 0L, TimeUnit.MILLISECONDS);
        }

        @Override
        public Subscription schedule(Action0 action, long delayTime, TimeUnit unit) {
            // Once the worker is unsubscribed, new actions are dropped and an already-unsubscribed
            // subscription is returned.
            if (subscriptions.isUnsubscribed()) return Subscriptions.unsubscribed();

            RxHook hook = HookHolder.getInstance().getHook();
            action = hook.onScheduleAction(action);
            final ScheduledAction scheduledAction = new ScheduledAction(action);
            // Linking the parent lets the action leave the worker's set when it finishes or is
            // cancelled.
            scheduledAction.addParent(subscriptions);
            subscriptions.add(scheduledAction);

            handler.postDelayed(scheduledAction, unit.toMillis(delayTime));

            // Cancelling the action also removes its pending runnable from the handler queue.
            scheduledAction.add(Subscriptions.create(new Action0() {
                @Override
                public void call() {
                    handler.removeCallbacks(scheduledAction);
                }
            }));

            return scheduledAction;
        }

        @Override
        public boolean isUnsubscribed() {
            return subscriptions.isUnsubscribed();
        }

        @Override
        public void unsubscribe() {
            subscriptions.unsubscribe();
        }
    }
}
