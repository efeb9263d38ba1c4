/*
 * Feeds clicks into a subject filtered with throttleFirst, so the listener gets the first click in
 * each window and later clicks inside it are dropped. The window defaults to 500 ms, and a
 * negative timeout also falls back to 500. With a null listener nothing subscribes, and
 * dispatchClick has no effect.
 */
package cn.briletia.common.rx;

import android.view.View;

import java.util.concurrent.TimeUnit;

public final class DebounceClicker {
    private rx.subjects.PublishSubject<ClickEvent> clickSubject;

    public DebounceClicker(OnDebounceClickListener listener) {
        this(500, listener);
    }

    public void dispatchClick(View v, Object... args) {
        clickSubject.onNext(new ClickEvent(v, args));
    }

    public DebounceClicker(long timeout, final OnDebounceClickListener listener) {
        this.clickSubject = rx.subjects.PublishSubject.create();
        if (listener == null) return;
        if (timeout < 0) timeout = 500;

        // With 500 ms, clicks at 0, 200 and 600 ms deliver the first and the third.
        clickSubject.throttleFirst(timeout, TimeUnit.MILLISECONDS)
                .subscribe(new rx.functions.Action1<ClickEvent>() {
                    @Override
                    public void call(ClickEvent o) {
                        // A call with no extras passes an empty array, not null. The else branch
                        // is reached only when null is passed explicitly as the array.
                        if (o.args != null) {
                            listener.onDebounceClick(o.view, o.args);
                        } else {
                            listener.onDebounceClick(o.view);
                        }
                    }
                });
    }


    private class ClickEvent {
        final View view;
        final Object[] args;
        public ClickEvent(View v, Object... args) {
            this.view = v;
            this.args = args;
        }

    }

    public interface OnDebounceClickListener {
        void onDebounceClick(View v, Object... args);
    }
}
