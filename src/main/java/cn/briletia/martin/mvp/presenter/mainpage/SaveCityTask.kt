/*
 * Runs as a CallbackJob that records the selected city in preferences, first loading the me
 * request for it when the city changed.
 */
package cn.briletia.martin.mvp.presenter.mainpage

import cn.briletia.common.rx.CallbackJob
import cn.briletia.martin.net.ApiRequests
import cn.briletia.martin.net.CachedRequests
import cn.briletia.common.prefs.PreferenceUtils

class SaveCityTask internal constructor(private val cityId: Int) : CallbackJob<Any>() {
    override fun compute(): Any? {
        val selectedCity = PreferenceUtils.getInt(
            "key_selected_city"
        )
        // When the city matches the saved one, nothing is loaded or written.
        if (selectedCity != cityId) {
            var request = ApiRequests.getMe(cityId)
            CachedRequests.loadRequest<Any>(request)
            PreferenceUtils.putInt(
                "key_selected_city",
                cityId
            )
        }
        return null
    }

}
