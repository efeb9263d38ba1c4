package cn.briletia.common.cache.api.job;

import cn.briletia.common.cache.api.APICache;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.net.api.ApiRequest;

import rx.functions.Action1;

/**
 * 读取 ApiRequest 上次成功时缓存的结果（APICache），不访问网络；没有缓存时结果为 null。
 * 常与同一请求的 ApiJob 组成 JobSet（"A>B"），先显示缓存再刷新。不弹加载框，不提示错误。
 */
public class CacheJob<T> extends ApiJob<T> {

    public CacheJob(ApiRequest request) {
        super(request);
        setLoadingEnabled(false);
        setErrorToastEnabled(false);
    }

    public CacheJob<T> setCacheCallback(Action1<T> callback) {
        setOnNext(callback);
        return this;
    }

    @Override
    protected T compute() throws Throwable {
        return APICache.getInstance().getObject(request, null);
    }
}
