/*
 * Small helpers for converting dp to pixels, loop index arithmetic and logging gated on a debug
 * flag.
 */
package com.zhpan.bannerview.util;

import android.content.res.Resources;
import android.util.Log;

public class BannerUtils {

    private static boolean debug;


    public static int dp2px(float value) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to nearest, e.g. 20dp at density
        // 2.625 is 52.5, giving 53.
        return (int) (value * scale + 0.5f);
    }

    public static int getLoopMax(int size) {
        // Largest multiple of size up to 500, e.g. size 3 gives 498; size 0 throws
        // ArithmeticException, and sizes above 500 give 0.
        return 500 - 500 % size;
    }

    public static int getCurrentIndex(int position, int size) {
        if (size == 0) {
            return 0;
        }
        // Maps positions from -size upward into 0..size-1, e.g. -1 with size 5 gives 4.
        return (position + size) % size;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void logDebug(String msg) {
        if (isDebug()) {
            logError("BVP", msg);
        }
    }

    public static void logError(String tag, String msg) {
        if (isDebug()) {
            Log.e(tag, msg);
        }
    }
}
