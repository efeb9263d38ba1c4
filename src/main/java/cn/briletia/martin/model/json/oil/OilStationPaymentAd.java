/*
 * Describes one payment advertisement with a time window in seconds, display and share fields, and
 * a from_where tag. OilStation.setOil_station_payment_ads sets that tag to STATION_ADVERTISEMENT
 * on each ad it stores. isValid checks the window against the clock.
 */
package cn.briletia.martin.model.json.oil;

import java.io.Serializable;

public class OilStationPaymentAd implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Values for from_where; OIL_ADVERTISEMENT is not assigned anywhere in the classes here.
	 */
	public static final int STATION_ADVERTISEMENT = 0;

	public static final int OIL_ADVERTISEMENT = 1;

	private int from_where;// 0 for station, 1 for oil

	/**
	 * Held in seconds, matching isValid; unlike OilStationDiscountInfo, getEnd_time returns it
	 * unconverted.
	 */
	private int end_time;

	private int oil_station_payment_ad_id;

	private String share_url;

	private int start_time;

	private String title;

	private String url;

	private String share_image_url;

	private String image_url;

	private String share_title;

	public int getEnd_time() {
		return end_time;
	}

	public int getFrom_where() {
		return from_where;
	}

	public String getImage_url() {
		return image_url;
	}

	public int getOil_station_payment_ad_id() {
		return oil_station_payment_ad_id;
	}

	public String getShare_image_url() {
		return share_image_url;
	}

	public String getShare_title() {
		return share_title;
	}

	public String getShare_url() {
		return share_url;
	}
	public int getStart_time() {
		return start_time;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * True only while the current Unix second lies between start_time and end_time, with both ends
	 * included, so a window whose end precedes its start is never valid. The millisecond clock is
	 * divided by 1000 before the cast to int.
	 */
	public boolean isValid() {
		int currentTime = (int) (System.currentTimeMillis() / 1000);
		return currentTime <= end_time && currentTime >= start_time;
	}

	public void setEnd_time(int end_time) {
		this.end_time = end_time;
	}

	public void setFrom_where(int from_where) {
		this.from_where = from_where;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public void setOil_station_payment_ad_id(int oil_station_payment_ad_id) {
		this.oil_station_payment_ad_id = oil_station_payment_ad_id;
	}

	public void setShare_image_url(String share_image_url) {
		this.share_image_url = share_image_url;
	}

	public void setShare_title(String share_title) {
		this.share_title = share_title;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	public void setStart_time(int start_time) {
		this.start_time = start_time;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
