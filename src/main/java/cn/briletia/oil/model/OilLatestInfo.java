/*
 * Carries a set of values as a serializable bean: two booleans, a coupon amount and end time, an
 * update time, a lottery config, a seconds count and a banner list, each with a getter and setter.
 */
package cn.briletia.oil.model;

import java.io.Serializable;
import java.util.List;

public class OilLatestInfo implements Serializable {

	private static final long serialVersionUID = 7953474864818968567L;

	private boolean oil_order_record_on;
	private boolean new_user_coupon;
	private double user_coupon_amount;
	/**
	 * This field is a long, while oil_station_message_update_time below is an int, so the two time
	 * fields do not share a type.
	 */
	private long user_coupon_end_time;
	private int oil_station_message_update_time;
	private LotteryConfig lottery_config;
	private int record_show_seconds;

	/**
	 * Serializing this object requires the runtime List implementation to be serializable; the
	 * OilBanner elements already implement Serializable.
	 */
	private List<OilBanner> banners;

	/**
	 * Returns the stored list rather than a copy, so changes made by the caller show up here.
	 */
	public List<OilBanner> getBanners() {
		return banners;
	}

	public LotteryConfig getLottery_config() {
		return lottery_config;
	}

	public int getOil_station_message_update_time() {
		return oil_station_message_update_time;
	}

	public int getRecord_show_seconds() {
		return record_show_seconds;
	}

	public double getUser_coupon_amount() {
		return user_coupon_amount;
	}

	public long getUser_coupon_end_time() {
		return user_coupon_end_time;
	}

	public boolean isNew_user_coupon() {
		return new_user_coupon;
	}

	public boolean isOil_order_record_on() {
		return oil_order_record_on;
	}

	public void setBanners(List<OilBanner> banners) {
		this.banners = banners;
	}

	public void setLottery_config(LotteryConfig lottery_config) {
		this.lottery_config = lottery_config;
	}

	public void setNew_user_coupon(boolean new_user_coupon) {
		this.new_user_coupon = new_user_coupon;
	}

	public void setOil_order_record_on(boolean oil_order_record_on) {
		this.oil_order_record_on = oil_order_record_on;
	}

	public void setOil_station_message_update_time(
			int oil_station_message_update_time) {
		this.oil_station_message_update_time = oil_station_message_update_time;
	}

	public void setRecord_show_seconds(int record_show_seconds) {
		this.record_show_seconds = record_show_seconds;
	}

	public void setUser_coupon_amount(double user_coupon_amount) {
		this.user_coupon_amount = user_coupon_amount;
	}

	public void setUser_coupon_end_time(long user_coupon_end_time) {
		this.user_coupon_end_time = user_coupon_end_time;
	}
}
