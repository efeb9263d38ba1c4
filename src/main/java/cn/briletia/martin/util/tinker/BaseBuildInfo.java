package cn.briletia.martin.util.tinker;

/**
 * 本类记录补丁版本记录
 */

public class BaseBuildInfo {
    /**
     * 基础包版本号
     */
    public static String version = "6.3.1";

    /**
     * 不随补丁改变的标记
     */
    public static String patchMarker  = "I won't change with tinker patch!";
}
