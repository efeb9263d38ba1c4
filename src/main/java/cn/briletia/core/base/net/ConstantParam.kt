/*
 * Holds shared string constants: request parameter key names, the online and test API hosts, and
 * the API and SDK version values.
 */
package cn.briletia.core.base.net

object ConstantParam {

    /**
     * The string, not the constant name, is what goes on the wire, so editing a value changes the
     * request key.
     */
    const val PARAM_REQ_ID = "req_id"
    const val PARAM_MODEL = "model"
    const val PARAM_BRAND = "brand"
    const val PARAM_IMSI = "imsi"
    const val PARAM_OAID = "oaid"
    const val PARAM_ANDROID_ID = "android_id"
    const val PARAM_IMEI = "imei"
    const val PARAM_MAC = "mac"
    const val PARAM_LATITUDE = "latitude" // 纬度
    const val PARAM_LONGITUDE = "longitude" // 经度
    const val PARAM_USER_AGENT = "user_agent"
    const val PARAM_DEVICE_WIDTH = "device_width"
    const val PARAM_DEVICE_HEIGHT = "device_height"
    const val PARAM_DENSITY = "density"
    const val PARAM_DPI = "dpi" // 屏幕dpi
    const val PARAM_OS_TYPE = "os_type" // 操作系统类型 android ios
    const val PARAM_OS_VERSION = "os_version" // 操作系统版本 10
    const val PARAM_APP_NAME = "app_name" // 应用名称
    const val PARAM_APP_VERSION = "app_version" // 应用版本
    const val PARAM_APP_PACKAGE = "app_package" //包名
    const val PARAM_APPSTORE_VERSION = "appstore_version" // 应用商店版本
    const val PARAM_IP = "ip" // 外网ip
    const val PARAM_SDK_VERSION = "sdk_version"// sdk版本
    const val PARAM_APPSTORE = "appstore" // 渠道商店包名
    const val PARAM_NETWORK = "network" // 网络
    const val PARAM_VERSION = "version" // api版本号
    const val PARAM_CONNECTION_TYPE = "connection_type" //连接类型（wifi、cell）运营商
    const val PARAM_CITY_ID = "city_id"
    const val UPDATE_MARK = "update_mark"
    const val BOOT_MARK = "boot_mark"
    const val HW_HMS = "hw_hms"

    /**
     * Both hosts end in a slash, which Retrofit requires of a base URL; without it
     * Retrofit.Builder.baseUrl throws.
     */
    const val ONLINE_HOST = "https://api.adhost.example/"
    const val TEST_HOST = "https://api-test.adhost.example/"
    /**
     * API_VERSION and SDK_VERSION are plain strings, not numbers, so compare them as text or parse
     * them first.
     */
    const val API_VERSION = "1.3.9"
    const val SDK_VERSION = "1.0.3"


}
