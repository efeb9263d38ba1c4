/*
 * Matches asynchronous share results to the callers waiting for them. registerCallback queues a
 * pending entry per channel and starts a 30-second timer on the main looper. notifyResult takes
 * the oldest entry for the channel, cancels its timer and dispatches the result. A timer that
 * fires first removes its entry and reports overtime instead. Both paths share the one map of
 * queues.
 */
package cn.briletia.share;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareController {
    private static ShareController instance = null;
    private Context context;
    private Handler handler;
    /**
     * Each channel keeps its pending entries in registration order, so results are matched first
     * in, first out.
     */
    private Map<ShareChannel, List<PendingCallback>> callbacks = new HashMap<ShareChannel, List<PendingCallback>>();

    public static enum ShareResult {
        SUCCESS, FAILED, CANCELED, OVERTIME
    }

    public static ShareController getInstance(Context context) {
        if (ShareController.instance == null) {
            ShareController.instance = new ShareController(context);
        }
        return ShareController.instance;
    }

    private ShareController(Context context) {
        // Keeping the application context stops the singleton from holding an activity; the
        // handler is bound to the main looper, so timeouts run on the main thread.
        this.context = context.getApplicationContext();
        this.handler = new Handler(this.context.getMainLooper());
    }

    public void notifyResult(ShareChannel channel, ShareResult result) {
        PendingCallback pending = null;
        List<PendingCallback> cbks = callbacks.get(channel);
        if (cbks != null && !cbks.isEmpty()) {
            // Calling remove() after remove(0) finds nothing left to take out of the list but
            // still cancels the entry's timeout.
            pending = cbks.remove(0);
            if (pending != null) pending.remove();
        }
        // A null result still consumes the oldest entry and cancels its timer without notifying
        // anyone.
        if (channel != null && result != null && pending != null) {
            Log.v("ShareController", "notify share result for " + channel.NAME);
            if (pending.callback == null) return;
            String extra = pending.extra;
            switch (result) {
                case SUCCESS: pending.callback.onSuccess(channel, extra); break;
                case FAILED: pending.callback.onFailed(channel, extra); break;
                case CANCELED: pending.callback.onCanceled(channel, extra); break;
                case OVERTIME: pending.callback.onOvertime(channel, extra); break;
            }
        }
    }

    /**
     * A null callback is queued too, so it takes a slot and absorbs the next result for that
     * channel.
     */
    public void registerCallback(ShareChannel channel, ShareCallback callback, String extra) {
        if (channel == null) return;
        List<PendingCallback> cbks = callbacks.get(channel);
        if (cbks == null) {
            cbks = new ArrayList<PendingCallback>();
            callbacks.put(channel, cbks);
        }
        Log.v("ShareController", "regist share cbk for " + channel.NAME);
        cbks.add(new PendingCallback(channel, callback, extra));
    }

    private class PendingCallback {
        protected ShareChannel channel;
        protected ShareCallback callback;
        protected String extra;
        protected long startTime;
        protected Runnable timeoutTask;

        /**
         * Example: an entry registered at time T reports overtime at T + 30000 ms unless
         * notifyResult takes it first.
         */
        public PendingCallback(final ShareChannel channel, ShareCallback callback, final String extra) {
            this.channel = channel;
            this.callback = callback;
            this.extra = extra;
            startTime = System.currentTimeMillis();
            timeoutTask = new Runnable() {
                @Override
                public void run() {
                    // Taking the entry out of the queue before reporting keeps a later
                    // notifyResult from giving it a second outcome.
                    remove();
                    ShareCallback callback = PendingCallback.this.callback;
                    if (callback != null) {
                        callback.onOvertime(channel, extra);
                    }
                }
            };
            handler.postDelayed(timeoutTask, 30000);
        }

        public void remove() {
            if (channel != null && callback != null) {
                try {
                    List<PendingCallback> pcs = callbacks.get(this.channel);
                    if (pcs != null) pcs.remove(this);
                    if (this.timeoutTask != null) handler.removeCallbacks(this.timeoutTask);
                } catch (Exception e) {
                }
            }
        }
    }
}
