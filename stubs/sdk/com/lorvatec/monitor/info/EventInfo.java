package com.lorvatec.monitor.info;

/**
 * Stand-in for the monitor SDK's record of one event of the host app with its JSON parameters (vendor SDK, not served).
 */
public class EventInfo {
    private String id;
    private String time;
    private String name;
    private String params;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }
}
