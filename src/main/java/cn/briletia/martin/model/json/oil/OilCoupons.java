/*
 * Holds a payment context (city, station, oil name and fee) together with coupons split into
 * available and unavailable lists. It has no logic beyond getters and setters.
 */
package cn.briletia.martin.model.json.oil;

import cn.briletia.martin.model.json.Coupon;

import java.io.Serializable;
import java.util.ArrayList;

public class OilCoupons implements Serializable {

	private static final long serialVersionUID = 1L;

	private int city_id;
	private double fee;//油站支付金额
	private String oil_name;

	private int oil_station_id;

	/**
	 * Both coupon lists use the shared Coupon type rather than OilCoupon. Each setter stores the
	 * caller's list itself, so later changes to that list show through here.
	 */
	private ArrayList<Coupon> available_coupons;

	private ArrayList<Coupon> unavailable_coupons;

	public ArrayList<Coupon> getAvailable_coupons() {
		return available_coupons;
	}

	public int getCity_id() {
		return city_id;
	}

	public double getFee() {
		return fee;
	}

	public String getOil_name() {
		return oil_name;
	}

	public int getOil_station_id() {
		return oil_station_id;
	}

	public ArrayList<Coupon> getUnavailable_coupons() {
		return unavailable_coupons;
	}

	public void setAvailable_coupons(ArrayList<Coupon> coupons) {
		this.available_coupons = coupons;
	}

	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}

	public void setFee(double fee) {
		this.fee = fee;
	}

	public void setOil_name(String oil_name) {
		this.oil_name = oil_name;
	}

	public void setOil_station_id(int oil_station_id) {
		this.oil_station_id = oil_station_id;
	}

	public void setUnavailable_coupons(ArrayList<Coupon> coupons) {
		this.unavailable_coupons = coupons;
	}
}
