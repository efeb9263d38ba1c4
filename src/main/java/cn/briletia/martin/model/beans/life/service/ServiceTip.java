/*
 * Holds a tip for a service: a start_time, an end_time and a tip_url, with value equality over all
 * three fields. It can be built empty and filled through setters, or built whole by the
 * three-argument constructor.
 */
package cn.briletia.martin.model.beans.life.service;

import java.io.Serializable;

public class ServiceTip implements Serializable {
    private static final long serialVersionUID = 2633485690198650521L;
    private int start_time;
    private int end_time;
    private String tip_url;

    /**
     * Leaves both times at 0 and tip_url at null until the setters run.
     */
    public ServiceTip(){}

    public ServiceTip(int start_time, int end_time, String tip_url) {
        this.start_time = start_time;
        this.end_time = end_time;
        this.tip_url = tip_url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ServiceTip that = (ServiceTip) o;

        // The times are compared as plain ints. Nothing here requires start_time to be at or
        // before end_time. tip_url then uses the null-safe pattern.
        if (end_time != that.end_time) return false;
        if (start_time != that.start_time) return false;
        if (tip_url != null ? !tip_url.equals(that.tip_url) : that.tip_url != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Example: start_time 1, end_time 2 and tip_url null give 31*1+2 = 33, then 31*33+0 =
        // 1023.
        int result = start_time;
        result = 31 * result + end_time;
        result = 31 * result + (tip_url != null ? tip_url.hashCode() : 0);
        return result;
    }

    public int getEnd_time() {
        return end_time;
    }

    public int getStart_time() {
        return start_time;
    }

    public String getTip_url() {
        return tip_url;
    }

    public void setEnd_time(int end_time) {
        this.end_time = end_time;
    }

    public void setStart_time(int start_time) {
        this.start_time = start_time;
    }

    public void setTip_url(String tip_url) {
        this.tip_url = tip_url;
    }
}
