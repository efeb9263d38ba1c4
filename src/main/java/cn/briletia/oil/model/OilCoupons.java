/*
 * Groups coupons for one station as a serializable bean: station and city ids, a name, a double
 * fee, and separate available and unavailable Coupon lists.
 */
package cn.briletia.oil.model;

import cn.briletia.account.model.beans.Coupon;

import java.io.Serializable;
import java.util.ArrayList;

public class OilCoupons implements Serializable{

	/**
	 * Fixed version id 1. Serialization also needs the runtime lists and their Coupon elements to
	 * be serializable.
	 */
	private static final long serialVersionUID = 1L;
	private int oil_station_id;
	private int city_id;
	private String oil_name;
	private double fee;
	private ArrayList<Coupon> available_coupons;
	private ArrayList<Coupon> unavailable_coupons;

	/**
	 * Returns the stored list itself, so a caller that modifies it changes this object's contents;
	 * the setters likewise keep the caller's list.
	 */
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

	public void setAvailable_coupons(ArrayList<Coupon> available_coupons) {
		this.available_coupons = available_coupons;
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

	public void setUnavailable_coupons(ArrayList<Coupon> unavailable_coupons) {
		this.unavailable_coupons = unavailable_coupons;
	}

}
