/*
 * Reports a failed payment with a contact string as one visible request, loading without the cache
 * but with stale data allowed.
 */
package cn.briletia.martin.task.base;

import android.content.Context;

import cn.briletia.common.thread.BackgroundExecutor;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.martin.net.ApiRequests;

import java.util.concurrent.Executor;

public class StringQueryTask extends BaseNetTask {
    public StringQueryTask(Context context, String contact) {
        this(context, ApiRequests.reportPaymentFailed(contact));
    }

    public StringQueryTask(Context context, ApiRequest request) {
        super(context, request);
        setShowLoading(false);
        setSilent(false);
        setCacheFlags(false, true);
    }

    @Override
    protected Executor getExecutor() {
        // Uses the BackgroundExecutor thread pool, unlike QuoteTask, which uses getExecutor.
        return BackgroundExecutor.getThreadPool();
    }
}
