/*
 * Serializable holder for an oil purchase's coupon choices: oil name, fee, station and city ids,
 * and Coupon lists split into available and unavailable. It has only getters and setters. Nothing
 * here computes the fee or moves coupons between the two lists.
 */
package cn.briletia.martin.model.beans.oil.pay;

import cn.briletia.martin.model.beans.Coupon;

import java.io.Serializable;
import java.util.ArrayList;

public class OilCoupons implements Serializable {

	private static final long serialVersionUID = 1L;
	private String oil_name;
	private double fee;
	private int oil_station_id;
	private int city_id;
	/**
	 * Neither list is initialised, so both are null until set. Callers have to handle null as well
	 * as empty.
	 */
	private ArrayList<Coupon> available_coupons;
	private ArrayList<Coupon> unavailable_coupons;

	public String getOil_name() {
		return oil_name;
	}

	public void setOil_name(String oil_name) {
		this.oil_name = oil_name;
	}

	public double getFee() {
		return fee;
	}

	public void setFee(double fee) {
		this.fee = fee;
	}

	public int getOil_station_id() {
		return oil_station_id;
	}

	public void setOil_station_id(int oil_station_id) {
		this.oil_station_id = oil_station_id;
	}

	public int getCity_id() {
		return city_id;
	}

	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}

	public ArrayList<Coupon> getAvailable_coupons() {
		return available_coupons;
	}

	public void setAvailable_coupons(ArrayList<Coupon> available_coupons) {
		this.available_coupons = available_coupons;
	}

	public ArrayList<Coupon> getUnavailable_coupons() {
		return unavailable_coupons;
	}

	public void setUnavailable_coupons(ArrayList<Coupon> unavailable_coupons) {
		this.unavailable_coupons = unavailable_coupons;
	}

}
