package cn.briletia.martin.util;

/**
 * 接口地址
 */
public class ApiHosts {

    public static String getBaseUrl() {
        return AppConfig.getMainApiUrl();
    }
}
