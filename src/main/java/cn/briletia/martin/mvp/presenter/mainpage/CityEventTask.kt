/*
 * Runs as a CallbackJob that snapshots the fragment's current updates as JSON into the API cache,
 * keyed by this city's home-updates request.
 */
package cn.briletia.martin.mvp.presenter.mainpage

import cn.briletia.common.cache.api.APICache
import cn.briletia.common.rx.CallbackJob
import cn.briletia.common.util.JsonUtils2
import cn.briletia.martin.net.ApiRequests

/**
 * 把首页Updates数据写入该城市对应的接口缓存
 */
class CityEventTask internal constructor(
    private val cityId: Int, private val fragment: MainPageFragment
) : CallbackJob<Any>() {
    override fun compute(): Any? {
        // Used here only for its request, which keys the cache entry.
        val request = ApiRequests.getHomeUpdates(cityId, 0, 0, 0)
        val apiCache = APICache.getInstance()
        apiCache.put(request.request, JsonUtils2.toJson(fragment.updates))
        return null
    }

}
