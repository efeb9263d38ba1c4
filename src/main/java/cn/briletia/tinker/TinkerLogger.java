package cn.briletia.tinker;

import cn.briletia.common.util.Logger;

/**
 * 热修复结果日志。
 */
public class TinkerLogger {

    public static void log(String message) {
        Logger.infoWithTag("Tinker", message);
    }
}
