/*
 * Process-wide holder for the active RxHook, which AppSchedulers and HandlerScheduler read.
 */
package cn.briletia.common.rx.inner.hook;

import java.util.concurrent.atomic.AtomicReference;

public final class HookHolder {

    private static final HookHolder INSTANCE = new HookHolder();

    private final AtomicReference<RxHook> hook = new AtomicReference<RxHook>();

    HookHolder() {
    }

    public static HookHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Installs the default RxHook on first read. compareAndSet makes racing callers end up with
     * the same instance.
     */
    public RxHook getHook() {
        if (hook.get() == null) {
            hook.compareAndSet(null, RxHook.getInstance());
        }

        return hook.get();
    }

}
