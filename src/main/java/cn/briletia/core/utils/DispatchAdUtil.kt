package cn.briletia.core.utils

import kotlin.random.Random

/**
 * 按权重挑选广告来源。
 */
object DispatchAdUtil {

    /**
     * 从 ratioMap（来源 -> 权重）中按权重随机取一个来源；权重都不大于 0 时取第一个，表为空时返回 null。
     */
    @JvmStatic
    fun getAdProvider(alias: String?, ratioMap: LinkedHashMap<String, Int>): String? {
        if (ratioMap.isEmpty()) return null
        val total = ratioMap.values.sumOf { if (it > 0) it else 0 }
        if (total <= 0) return ratioMap.keys.first()
        var pick = Random.nextInt(total)
        for ((provider, weight) in ratioMap) {
            if (weight <= 0) continue
            if (pick < weight) return provider
            pick -= weight
        }
        return ratioMap.keys.last()
    }
}
