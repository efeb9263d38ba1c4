/*
 * A placeholder subscription handed out before the real one exists. Job creates it at once and
 * fills it later from a pool thread. An unsubscribe that arrives first is remembered and applied
 * as soon as the real subscription is set. Every method locks on the instance.
 */
package cn.briletia.common.rx;

/**
 * 这个类用于多线程处理Subscription，具体用法见{Job}
 */
public class CancellableSubscription implements rx.Subscription {
    private rx.Subscription subscription;
    private boolean unsubscribed = false;

    synchronized void setSubscription(rx.Subscription subscription) {
        if (subscription == null) {
            return;
        }

        // Unsubscribe was asked for before the subscription arrived, so it is cancelled at once
        // but still stored for isUnsubscribed.
        if (unsubscribed) {
            subscription.unsubscribe();
        }
        this.subscription = subscription;
    }

    @Override
    public synchronized boolean isUnsubscribed() {
        return subscription != null ? subscription.isUnsubscribed() : unsubscribed;
    }

    @Override
    public synchronized void unsubscribe() {
        unsubscribed = true;
        if (subscription != null) subscription.unsubscribe();
    }
}
