package cn.briletia.martin.util.analytics.sensors;

/**
 * 空实现，各方法均不做任何事。
 */

public class SensorsTracker2 {
    /**
     * All four methods are empty, so calls have no effect.
     */
    public static void report(String eventName) {
    }

    public static void flush() {
    }

    public static void reset() {
    }

    public static void login(String userId) {
    }
}
