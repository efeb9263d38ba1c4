package com.lorvatec.monitor.log;

import android.util.Log;

/**
 * Stand-in for the monitor SDK's logger (vendor SDK, not served): writes to logcat.
 */
public class Logger {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
