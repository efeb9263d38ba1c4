package com.lorvatec.monitor.info;

/**
 * Stand-in for the monitor SDK's record of one page view of the host app (vendor SDK, not served).
 */
public class PageInfo {
    private String pageName;
    private String ct;
    private String startTime;
    private String endTime;

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getCt() {
        return ct;
    }

    public void setCt(String ct) {
        this.ct = ct;
    }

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
