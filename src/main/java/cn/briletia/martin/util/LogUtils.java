package cn.briletia.martin.util;

import cn.briletia.common.util.Logger;

/**
 * 调试日志：只在调试开关打开时输出（见 Logger.debugEnabled）
 */
public class LogUtils {
    private static final String TAG = "martin";

    public static void log(String message) {
        Logger.debugWithTag(TAG, message);
    }

    public static void logWithTag(String tag, String message) {
        Logger.debugWithTag(tag, message);
    }

    /**
     * 记下一条需要留意的日志（如 Tab 创建失败）
     */
    public static void writeLogValue(String tag, String message) {
        Logger.errorWithTag(tag, message);
    }
}
