/*
 * Loads API results through a time-limited cache. getCachedWithinAt reads the cached object and
 * the time attached to it. loadWithCache chooses between a fresh cached copy, a network call and a
 * still-alive stale copy. loadWithPolicy turns two flags into the limits that loadWithCache needs.
 * A negative limit turns that limit off.
 */
package cn.briletia.martin.net;

import android.util.Log;

import cn.briletia.common.cache.api.APICache;
import cn.briletia.common.exception.CustomException;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.util.JsonUtils2;
import cn.briletia.common.util.TimeUtils2;

import java.util.Date;

public class CachedRequests {

    public static <T> T getCachedWithin(ApiRequest request, long
            maxCacheAge) {
        return getCachedWithinAt(request, maxCacheAge, null);
    }

    /**
     * Age is measured as now minus the time held in date after the cache lookup. fetchedAt
     * receives that same time, so callers can work out the age themselves.
     */
    public static <T> T getCachedWithinAt(ApiRequest request, long
            maxCacheAge, Date fetchedAt) {
        // A negative limit returns null without reading the cache, so loadRequest with -1/-1
        // always goes to the network.
        if (maxCacheAge < 0) {
            return null;
        }
        Date date = new Date();
        T t = (T) APICache.getInstance().getObject(request, date);
        if (fetchedAt != null) {
            fetchedAt.setTime(date.getTime());
        }
        long time = TimeUtils2.now() - date.getTime();
        if (time < maxCacheAge) {
            return t;
        }
        return null;
    }

    public static <T> T loadRequest(ApiRequest request) throws CustomException {
        return loadWithCache(request, -1, -1);
    }


    public static <T> T loadWithCache(ApiRequest request, long
            maxCacheAge, long maxAliveTime) throws CustomException {
        // The result is written back to the cache when either limit is enabled.
        boolean save = maxCacheAge >= 0 || maxAliveTime >= 0;
        Date fetchedAt = new Date();
        T t = getCachedWithinAt(request, maxAliveTime, fetchedAt);
        long cacheAge = TimeUtils2.now() - fetchedAt.getTime();
        // Example with loadWithPolicy defaults of 1 h and 72 h: a copy cached 30 min ago is
        // returned without a request, while a copy cached 5 h ago triggers the network call.
        if (t != null && cacheAge < maxCacheAge) {
            Log.v("HttpManager", "load from cache : " + request.getRequest().url());
            return t;
        }
        T result = (T) request.execute();
        if (result != null && save) {
            APICache.getInstance().putWithTimestamp
                    (request.getRequest(), JsonUtils2.toJson(result), TimeUtils2.now());
        }
        // fall back to the cached copy while it is still alive
        if (result == null && cacheAge < maxAliveTime) {
            result = t;
        }
        if (result == null) {
            // The error is thrown only when the network gave nothing and no cached copy younger
            // than maxAliveTime exists.
            throw new CustomException(-1);
        }
        return result;
    }

    public static <T> T loadWithPolicy(ApiRequest request, boolean useCache, boolean forceNew) throws CustomException {
        long maxCacheAge = -1;
        long maxAliveTime = -1;
        if (useCache) {
            // 1 h is 3,600,000 ms and 72 h is 259,200,000 ms; both fit in int arithmetic. forceNew
            // disables only the fresh-hit limit, so a 72 h stale copy can still be the fallback.
            maxCacheAge = forceNew ? -1 : 1 * 60 * 60 * 1000;
            maxAliveTime = 72 * 60 * 60 * 1000;
        }
        return loadWithCache(request, maxCacheAge, maxAliveTime);
    }

}
