package com.lorvatec.monitor.info;

/**
 * Stand-in for the monitor SDK's record of one open/close span of the host app (vendor SDK, not served).
 */
public class HostOCInfo {
    private String startTime;
    private String endTime;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
