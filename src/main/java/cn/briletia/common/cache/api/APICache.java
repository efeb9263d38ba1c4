/*
 * Stores API response JSON on disk under a key that is the MD5 of the request's String tag, with a
 * timestamp kept beside each entry. A lazily created singleton holds one DiskCache, which
 * openCache opens, or reopens after it is closed, before every read, write or remove. Each entry
 * has two values: index 0 holds the JSON and index 1 holds the timestamp as decimal text.
 * getObject and readObject parse the JSON back into the request's response class and can copy the
 * stored time into a caller's Date.
 */
package cn.briletia.common.cache.api;

import android.util.Log;

import cn.briletia.common.AppContext;
import cn.briletia.common.cache.CacheDirs;
import cn.briletia.common.cache.disk.DiskCache;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.util.CodecUtils2;
import cn.briletia.common.util.JsonUtils2;

import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import okhttp3.Request;

/**
 * API请求返回结果缓存。
 */
public class APICache {

    /**
     * Volatile so that the unlocked null/closed check in openCache sees a cache opened by another
     * thread.
     */
    private volatile DiskCache cache;

    private static volatile APICache instance;

    private APICache() {}

    /**
     * Double-checked locking on the class; the volatile field ensures other threads only see a
     * fully constructed instance.
     */
    public static APICache getInstance() {
        if (instance == null) {
            synchronized (APICache.class) {
                if (instance == null) {
                    instance = new APICache();
                }
            }
        }
        return instance;
    }

    /**
     * The directory is made outside the lock, then the null/closed test is repeated inside it so
     * only one thread opens the DiskCache; an IOException is logged and the method returns false.
     */
    private boolean openCache() {
        if (cache == null || cache.isClosed()) {
            File file = CacheDirs.getCacheFile(AppContext.getContext(), getCacheName());
            if (!file.exists()) {
                file.mkdirs();
            }

            synchronized (this) {
                if (cache == null || cache.isClosed()) {
                    try {
                        cache = DiskCache.open(file, 1, 2, getMaxSize(), Integer.MAX_VALUE);
                    } catch (IOException e) {
                        Log.e("APICache", "Open cache [" + getCacheName() + "] failed. ", e);
                    }
                }
            }
        }

        return cache != null && !cache.isClosed();
    }

    /**
     * 根据request，删除对应的缓存
     */
    public boolean removeResponse(ApiRequest request) {
        if (request == null || request.getRequest() == null) {
            return false;
        }
        return remove(request.getRequest());
    }

    /**
     * 根据request，删除对应的缓存。
     */
    public boolean remove(Request request) {
        if (!openCache()) {
            return false;
        }

        String key = getCacheKey(request);
        if (key == null) {
            return false;
        }
        try {
            cache.remove(key);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public <T> T getObject(ApiRequest request, Date requestTime) {
        if (request == null || request.getRequest() == null) {
            return null;
        }
        String key = getCacheKey(request.getRequest());
        return readObject(key, request.getResponseClass(), requestTime);
    }

    @SuppressWarnings("unchecked")
    public <T> T readObject(String key, Class<?> responseClass, Date requestTime) {
        if (!openCache()) {
            return null;
        }

        DiskCache.Snapshot snapshot;
        try {
            snapshot = cache.get(key);
            if (snapshot == null) {
                return null;
            }

            T obj = (T) JsonUtils2.fromJson(snapshot.getString(0), responseClass);
            try {
                String timeStr = snapshot.getString(1);
                if (requestTime != null && timeStr != null) {
                    long time = Long.valueOf(timeStr);
                    requestTime.setTime(time);
                }
            } catch (Throwable e) {
               // Just ignore.
            }
            return obj;
        } catch (IOException e) {
            Log.i("APICache", "Read cache failed:" + e);
            return null;
        } catch (JsonSyntaxException e) {
            Log.i("APICache", "Read cache failed:" + e);
            return null;
        }
    }

    /**
     * 存储接口返回的json字符串结果
     * @param request   接口请求
     * @param json  请求返回的json结果
     */
    public boolean put(Request request, String json) {
        return putWithTimestamp(request, json, 0);
    }
    
    /**
     * Stores the JSON at index 0 and the timestamp as text at index 1, so the 0 that put passes is
     * stored as "0".
     */
    public boolean putWithTimestamp(Request request, String json, long timestamp) {
        if (!openCache()) {
            return false;
        }

        String key = getCacheKey(request);
        if (key == null || json == null) {
            return false;
        }

        try {
            DiskCache.Editor editor = cache.edit(key);
            editor.set(0, json);
            editor.set(1, "" + timestamp);
            editor.commit();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 10 * 1024 * 1024 = 10485760 bytes, passed to DiskCache.open; a subclass may override it
     * together with getCacheName.
     */
    public long getMaxSize() {
        return 10 * 1024 * 1024;
    }

    /**
     * The tag must be a String, which is hashed as the URL; a null tag gives no key, and a tag of
     * another type throws ClassCastException.
     */
    private String getCacheKey(Request request) {
        if (request == null || request.tag() == null) {
            return null;
        }
        String url = (String) request.tag();
        return CodecUtils2.md5String(url);
    }
    
    public String getCacheName(){
        return "api";
    }
}
