/*
 * Network task that does not fetch. It reads the cached response for its ApiRequest within timeout
 * through CachedRequests.getCachedWithin, then hands that cached object to the callback. The value
 * returned by request() is only a status, and the callback receives the stored cache result
 * instead.
 */
package cn.briletia.martin.task;

import android.content.Context;

import cn.briletia.common.exception.CustomException;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.martin.net.CachedRequests;
import cn.briletia.martin.task.base.BaseNetTask;

import java.io.Serializable;

/**
 * 在给定时限内读取缓存的网络请求任务，结果通过回调返回
 */
public class GenericNetTask<T extends Serializable> extends BaseNetTask {

    private ApiRequest request;
    private long timeout;

    public interface ResultCallback {
        void onResult(Object result);
    }

    /**
     * Must be set before the task runs, since request() checks it when reading the cache.
     */
    private ResultCallback callback;

    private T result;

    public GenericNetTask(Context context, ApiRequest request, long timeout) {
        super(context, request);
        this.request = request;
        this.timeout = timeout;
    }

    @Override
    protected Object request() throws CustomException {
        // With no callback the cache is not read; request always returns 1, even on a cache
        // miss.
        if (callback != null) {
            // Whatever getCachedWithin returns, null included, is what the callback later
            // receives.
            result = (T)(CachedRequests.getCachedWithin(request, timeout));
        }
        return 1;
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void deliverResult(Object result) {
        if (callback != null) {
            // Delivers the stored cached object, not the result parameter, which is always 1 from
            // request().
            callback.onResult(this.result);
        }
    }
}
