/*
 * Serializable holder for one advertisement: id, image and link URLs, a slot position and a
 * start/end window in epoch seconds. isAvailable compares that window with the device clock, and
 * CarQuoteLatestInfo.getCarQuoteAd uses it together with getPosition to pick the ad for a slot.
 */
package cn.briletia.martin.model.json.carquoter;

import java.io.Serializable;

public class CarQuoteAd implements Serializable {

    /**
     * Values for position, matched against the argument of CarQuoteLatestInfo.getCarQuoteAd.
     */
    public static final int VEHICLE_TYPE = 0;
    public static final int SELECTION = 1;

    private static final long serialVersionUID = -4017614687376757859L;
    private int ad_id;
    private int end_time; //精确到秒
    private String image_url;
    private int position; //位置：0-车型，1-选购车
    private int start_time;
    private String url;

    public int getAd_id() {
        return ad_id;
    }

    public int getEnd_time() {
        return end_time;
    }

    public String getImage_url() {
        return image_url;
    }

    public int getPosition() {
        return position;
    }

    public int getStart_time() {
        return start_time;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Both bounds are inclusive against the current epoch seconds: with start 100 and end 200, now
     * 200 is available and 201 is not; unset times (both 0) make the ad unavailable.
     */
    public boolean isAvailable() {
        int now = (int) (System.currentTimeMillis() / 1000);
        return start_time <= now && now <= end_time;
    }

    public void setAd_id(int ad_id) {
        this.ad_id = ad_id;
    }

    public void setEnd_time(int end_time) {
        this.end_time = end_time;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setStart_time(int start_time) {
        this.start_time = start_time;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
