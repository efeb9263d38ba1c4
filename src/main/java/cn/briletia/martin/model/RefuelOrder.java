/*
 * Holds one refuel order's inputs and keeps a discounted fee, weiche_fee, derived from them. The
 * setters for origin fee, oil and either coupon all rerun updateWeichePrice, so weiche_fee,
 * coupon_discount and vip_coupon_discount match the latest inputs whatever order those setters are
 * called in. The other setters only store their value, and payment_fee is never derived here.
 */
package cn.briletia.martin.model;

import cn.briletia.martin.model.json.Coupon;
import cn.briletia.martin.model.json.oil.Gasoline;

import java.io.Serializable;
import java.math.BigDecimal;

public class RefuelOrder implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Starts at -1, not 0, until setSalesman_id is called.
	 */
	private int salesman_id = -1;
			
	private int city_id;
	
	/**
	 * Set from the VIP coupon's id, or -1 when that coupon is cleared; stays 0 until setVipCoupon
	 * is first called.
	 */
	private int coupon_vip_id;
	
	/**
	 * Set from the oil coupon's id, or -1 when that coupon is cleared; stays 0 until setCoupon is
	 * first called.
	 */
	private int oil_coupon_id;
	
	private String device_num;
	
	private int oil_station_id;
	
	private double user_balance;
	
	private String station_name;
	
	private String oil_name;
	
	private double origin_fee;
	
	/**
	 * Stored as given; updateWeichePrice neither reads nor writes it.
	 */
	private double payment_fee;
	
	private String payment_channel;
	
	private String payment_password;
	
	private String receipt;
	
	// various fees about weiche

	private double coupon_discount;
	
	private double vip_coupon_discount;
	
	private double weiche_fee;
	
	private String license_plate_num;

	// 用于计算价格
	private Coupon oil_coupon;
	
	private Coupon vip_coupon;
	
	private Gasoline oil;

	private boolean vip_privilege_available;
	private boolean direct_payment_available;
	
	/**
	 * Prices origin_fee in three tiers, then takes off the oil coupon and then the VIP coupon.
	 * Example with station 7, weiche 6, normal 6.5, per-order cap 20, month cap 10 and origin_fee
	 * 210: the amount is 30, the month tier is 10 at 6 (60), the day tier is 10 at 6.5 (65), and
	 * the remaining 10 cost 7 (70), giving 195 before coupons.
	 */
	private void updateWeichePrice() {
		if (oil != null && oil.getWeiche_price() != oil.getStation_price()) {
			double oil_amount = origin_fee / oil.getStation_price();
			double month_oil_amount = Math.min(Math.min(oil_amount, oil.getMax_oil_discount_amount()), 
					oil.getMax_month_oil_discount_amount());
			// The day tier takes what is left, limited by the room the month tier leaves under the
			// per-order cap.
			double day_oil_amount = Math.min(oil_amount - month_oil_amount, oil.getMax_oil_discount_amount() - month_oil_amount);
			double weiche_price_fee = month_oil_amount * oil.getWeiche_price() + day_oil_amount * oil.getNormal_price();
			// Any amount beyond both tiers is charged at the plain station price.
			weiche_fee = weiche_price_fee + (oil_amount - month_oil_amount - day_oil_amount) * oil.getStation_price();
		} else {
			// With no oil, or when the weiche and station prices are equal, no tier pricing
			// applies.
			weiche_fee = origin_fee;
		}
		coupon_discount = 0;
		vip_coupon_discount = 0;
		if (oil_coupon != null) {
			// The oil coupon's discount is computed first, so the VIP coupon below is computed on
			// the already reduced fee.
			coupon_discount = oil_coupon.getDiscount(weiche_fee, null);
			weiche_fee -= coupon_discount;
		}
		if (vip_coupon != null) {
			vip_coupon_discount = vip_coupon.getDiscount(weiche_fee, null);
			weiche_fee -= vip_coupon_discount;
		}
		// Clamps at zero so coupons larger than the fee cannot give a negative fee.
		if (weiche_fee < 0)
			weiche_fee = 0;
		// Rounds half up to two decimals, so 12.345 becomes 12.35.
		weiche_fee = BigDecimal.valueOf(weiche_fee).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	public int getCity_id() {
		return city_id;
	}
	public Coupon getCoupon() {
		return oil_coupon;
	}
	public double getCoupon_discount() {
		return coupon_discount;
	}
	public int getCoupon_vip_id() {
		return coupon_vip_id;
	}
	public String getDevice_num() {
		return device_num;
	}
	public String getLicense_plate_num() {
		return license_plate_num;
	}
	
	public String getOilWeichePriceSummary() {
		return oil != null ? oil.getWeiche_price_summary() : "";
	}

	public int getOil_coupon_id() {
		return oil_coupon_id;
	}
	public String getOil_name() {
		return oil_name;
	}
	public int getOil_station_id() {
		return oil_station_id;
	}
	public double getOrigin_fee() {
		return origin_fee;
	}
	public String getPayment_channel() {
		return payment_channel;
	}
	public double getPayment_fee() {
		return payment_fee;
	}
	public String getPayment_password() {
		return payment_password;
	}
	public String getReceipt() {
		return receipt;
	}
	public int getSalesman_id() {
		return salesman_id;
	}
	public String getStation_name() {
		return station_name;
	}
	public double getUser_balance() {
		return user_balance;
	}
	public Coupon getVipCoupon() {
		return vip_coupon;
	}
	
	public double getVip_coupon_discount() {
		return vip_coupon_discount;
	}
	public double getWeiche_fee() {
		return weiche_fee;
	}
	public boolean isDirect_payment_available() {
		return direct_payment_available;
	}
	public boolean isVip_privilege_available() {
		return vip_privilege_available;
	}
	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}
	public void setCoupon(Coupon coupon) {
		this.oil_coupon = coupon;
		if (coupon != null) {
			oil_coupon_id = coupon.getCoupon_id();
		} else {
			oil_coupon_id = -1;
		}
		updateWeichePrice();
	}
	public void setDevice_num(String device_num) {
		this.device_num = device_num;
	}
	public void setDirect_payment_available(boolean direct_payment_available) {
		this.direct_payment_available = direct_payment_available;
	}
	public void setLicense_plate_num(String license_plate_num) {
		this.license_plate_num = license_plate_num;
	}
	/**
	 * Dereferences oil before storing its name, so a null argument throws instead of clearing the
	 * oil.
	 */
	public void setOil(Gasoline oil) {
		this.oil = oil;
		this.oil_name = oil.getOil_name();
		updateWeichePrice();
	}
	public void setOil_station_id(int oil_station_id) {
		this.oil_station_id = oil_station_id;
	}
	public void setOrigin_fee(double origin_fee) {
		this.origin_fee = origin_fee;
		updateWeichePrice();
	}
	public void setPayment_channel(String payment_channel) {
		this.payment_channel = payment_channel;
	}
	public void setPayment_fee(double payment_fee) {
		this.payment_fee = payment_fee;
	}
	public void setPayment_password(String payment_password) {
		this.payment_password = payment_password;
	}
	public void setReceipt(String receipt) {
		this.receipt = receipt;
	}
	public void setSalesman_id(int salesman_id) {
		this.salesman_id = salesman_id;
	}
	public void setStation_name(String station_name) {
		this.station_name = station_name;
	}
	public void setUser_balance(double user_balance) {
		this.user_balance = user_balance;
	}
	public void setVipCoupon(Coupon vip_coupon) {
		this.vip_coupon = vip_coupon;
		if (vip_coupon != null) {
			coupon_vip_id = vip_coupon.getCoupon_id();
		} else {
			coupon_vip_id = -1;
		}
		updateWeichePrice();
	}
	public void setVip_privilege_available(boolean vip_privilege_available) {
		this.vip_privilege_available = vip_privilege_available;
	}
	
	
}
