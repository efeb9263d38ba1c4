/*
 * Describes one station discount with an active window in whole seconds. The start and end getters
 * convert the window to milliseconds, and isValid compares it with the current time.
 */
package cn.briletia.martin.model.json.oil;

import java.io.Serializable;

public class OilStationDiscountInfo implements Serializable {


	private static final long serialVersionUID = 1L;

	private int end_time;

    private String icon_image_url;

    private String name;

    private int start_time;

    private String summary;

    private String url;

    /**
     * Multiplies by a long 1000, so the product is computed in long and cannot overflow int:
     * 1500000000 becomes 1500000000000.
     */
    public long getEnd_time() {
        return end_time*1000l;
    }

    public String getIcon_image_url() {
        return icon_image_url;
    }

    public String getName() {
        return name;
    }

    public long getStart_time() {
        return start_time*1000l;
    }

    public String getSummary() {
        return summary;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The check is inclusive on both ends, in seconds, so a discount is valid during its exact
     * start and end seconds.
     */
    public boolean isValid() {
        int currentTime = (int) (System.currentTimeMillis() / 1000);
        return currentTime >= start_time && currentTime <= end_time;
    }

    public void setEnd_time(int end_time) {
        this.end_time = end_time;
    }

    public void setIcon_image_url(String icon_image_url) {
        this.icon_image_url = icon_image_url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStart_time(int start_time) {
        this.start_time = start_time;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
