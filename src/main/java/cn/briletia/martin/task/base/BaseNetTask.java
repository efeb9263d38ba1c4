/*
 * Base for tasks that run one ApiRequest through CachedRequests and keep the loaded object for
 * callers to read once the task has run. Subclasses pass the request to the constructor and pick a
 * cache mode: a non-negative value in setCacheTimes switches request to loadWithCache, while the
 * default -1 times keep loadWithPolicy driven by the useCache and allowStale flags.
 */
package cn.briletia.martin.task.base;

import android.content.Context;

import cn.briletia.common.exception.CustomException;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.martin.net.CachedRequests;

abstract public class BaseNetTask extends ApiTask{
    /**
     * Holds the last loaded object and stays null until request has run.
     */
    private Object result = null;
    private ApiRequest request;
    private boolean useCache = false;
    private boolean allowStale = false;
    private long cacheMinTime = -1L;
    private long cacheMaxTime = -1L;

    public BaseNetTask(Context context) {
        super(context);
        this.context = context;
        setShowLoading(false);
    }

    public BaseNetTask(Context context, ApiRequest request) {
        this(context);
        this.request = request;
    }

    @Override
    protected Object request() throws CustomException {
        // negative cache times mean the cache flags decide how to load
        if(cacheMinTime < 0 && cacheMaxTime < 0) {
            result = CachedRequests.loadWithPolicy(request, useCache, allowStale);
        } else {
            result = CachedRequests.loadWithCache(request, cacheMinTime, cacheMaxTime);
        }
        return 1;
    }

    /**
     * This is an unchecked cast to whatever type the caller assigns it to, so a wrong type fails
     * with a ClassCastException where the caller uses the value.
     */
    public <T> T getResult() {
        return result == null ? null : (T) result;
    }

    public <T> T getResultAs(Class<T> cls) {
        return result == null ? null : (T) result;
    }

    public void setCacheTimes(long min, long max) {
        cacheMinTime = min;
        cacheMaxTime = max;
    }

    public void setCacheFlags(boolean useCache, boolean allowStale) {
        this.useCache = useCache;
        this.allowStale = allowStale;
    }
}
