package com.lorvatec.monitor;

/**
 * Stand-in for the monitor SDK's debug switches (vendor SDK, not served): logging is off.
 */
public class DebugConfig {
    public static boolean logEnabled = false;
}
