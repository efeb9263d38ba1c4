package cn.briletia.core.utils

/**
 * 应用商店与系统相关的信息。
 */
object MarketUtils {

    /**
     * 鸿蒙系统版本名（hw_sc.build.platform.version）；不是鸿蒙时为空串。
     */
    @JvmStatic
    fun getHarmonyVersion(): String = try {
        val clazz = Class.forName("android.os.SystemProperties")
        (clazz.getMethod("get", String::class.java).invoke(clazz, "hw_sc.build.platform.version") as? String) ?: ""
    } catch (e: Throwable) {
        ""
    }
}
