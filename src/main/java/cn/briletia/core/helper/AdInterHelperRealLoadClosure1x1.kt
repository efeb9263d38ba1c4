package cn.briletia.core.helper

import android.app.Activity
import cn.briletia.core.base.provider.BaseAdProvider
import cn.briletia.core.listener.InterListener

/**
 * Suspend task that loads one provider entry, keyed by its SDK name.
 */
internal class AdInterHelperRealLoadClosure1x1(
    private val activity: Activity,
    private val entry: Map.Entry<String, BaseAdProvider>,
    private val ratioMap: LinkedHashMap<String, Int>,
    private val listener: InterListener?
) : suspend () -> Unit {

    override suspend fun invoke() {
        AdInterHelper.load(
            activity,
            AdInterHelper.mInterAdId[entry.key] ?: "",
            ratioMap,
            entry.value,
            entry.key,
            listener
        )
    }
}
