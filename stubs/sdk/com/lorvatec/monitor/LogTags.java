package com.lorvatec.monitor;

/**
 * Stand-in for the monitor SDK's log tags (vendor SDK, not served).
 */
public class LogTags {
    public static final String DATA_SERVICE = "DataService";
}
