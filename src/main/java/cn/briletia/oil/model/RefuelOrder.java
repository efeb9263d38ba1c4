/*
 * Models one refuelling order and keeps weiche_fee, the price after tiered litre pricing and
 * coupons, in step with its inputs. setOrigin_fee, setOil, setCoupon and setVipCoupon each store
 * their value and then call updateWeichePrice. That method recomputes weiche_fee and both discount
 * fields from whatever has been set so far, so the values left after the last of those four calls
 * are the ones that count. All other fields are plain values with simple getters and setters.
 */
package cn.briletia.oil.model;

import cn.briletia.account.model.beans.Coupon;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class RefuelOrder implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private int city_id;
	private boolean direct_payment_available;
	private String station_name;
	private String oil_name;
	private String device_num;
	private String payment_channel;
	private double origin_fee;
	private double payment_fee;
	private String payment_password;
	private String license_plate_num;
	private int oil_station_id;
	private Gasoline oil;
	private double coupon_discount;
	private double vip_coupon_discount;
	private double user_balance;
	/**
	 * Stays 0 until setCoupon is called; setCoupon then copies the coupon's id, or sets -1 when
	 * the coupon is cleared.
	 */
	private int oil_coupon_id;
	/**
	 * Follows the same rule as oil_coupon_id, but is driven by setVipCoupon.
	 */
	private int coupon_vip_id;
	private String receipt;
	private Coupon oil_coupon;
	private Coupon vip_coupon;
	private boolean vip_privilege_available;
	/**
	 * Only updateWeichePrice writes this and it has no setter; payment_fee is set separately and
	 * is not tied to it.
	 */
	private double weiche_fee;
	/**
	 * Defaults to -1 until setSalesman_id is called.
	 */
	private int salesman_id = -1;

	private String orderOrigin;

	private void updateWeichePrice() {
		// 优惠信息更新完后，更新weiche_fee
		boolean weicheSame = oil != null && ((oil.getWeiche_price() != oil.getStation_price() || oil.getWeiche_price() != oil.getNormal_price()) );
		if (oil != null && weicheSame) {
			// Litres are derived from the amount paid. Example: origin_fee 300 at station price
			// 7.5 gives 40 litres. With a per-order cap of 30 and a monthly cap of 20, liter1 is
			// 20, liter2 is min(20, 10) = 10 and liter3 is 10. The fee is then 20 litres at the
			// weiche price, 10 at the normal price and 10 at the station price.
			double totalLiter = origin_fee / oil.getStation_price();
			double liter1 = Math.min(Math.min(totalLiter, oil.getMax_oil_discount_amount()), oil.getMax_month_oil_discount_amount());
			double liter2 = Math.min(totalLiter - liter1, oil.getMax_oil_discount_amount() - liter1);
			double liter3 = totalLiter - liter1 - liter2;
			weiche_fee = liter1 * oil.getWeiche_price() + liter2 * oil.getNormal_price() + liter3 * oil.getStation_price();
		} else {
			weiche_fee = origin_fee;
		}
		
		// Both discounts are reset on every run, so clearing a coupon also drops its old discount.
		coupon_discount = 0;
		vip_coupon_discount = 0;
		if (oil_coupon != null) {
			coupon_discount = oil_coupon.getDiscount(weiche_fee, null);
			weiche_fee -= coupon_discount;
		}
		// The VIP coupon is applied to the fee already reduced by the oil coupon, so swapping
		// these two blocks would change both discounts.
		if (vip_coupon != null) {
			vip_coupon_discount = vip_coupon.getDiscount(weiche_fee, null);
			weiche_fee -= vip_coupon_discount;
		}

		// Clamped so that coupons larger than the fee leave zero rather than a negative amount.
		if (weiche_fee < 0) {
			weiche_fee = 0;
		}

        // Rounded half-up to two decimals, for example 12.345 becomes 12.35; BigDecimal.valueOf
        // starts from the double's shortest decimal form.
        weiche_fee = BigDecimal.valueOf(weiche_fee).setScale(2, RoundingMode.HALF_UP).doubleValue();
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

	/**
	 * Returns an empty string while no oil is set.
	 */
	public String getOilWeichePriceSummary() {
		if (oil != null) {
			return oil.getWeiche_price_summary();
		} else {
			return "";
		}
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

	public String getOrderOrigin() {
		return orderOrigin;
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

	/**
	 * The id becomes -1 when coupon is null, and the recompute then removes any earlier coupon
	 * discount.
	 */
	public void setCoupon(Coupon coupon) {
		this.oil_coupon = coupon;
		if (coupon != null)
			oil_coupon_id = coupon.getCoupon_id();
		else
			oil_coupon_id = -1;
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
	 * oil must not be null, because its name is read right away; oil_name is overwritten from it
	 * each time.
	 */
	public void setOil(Gasoline oil) {
		this.oil = oil;
		oil_name = oil.getOil_name();
		updateWeichePrice();
	}

	public void setOil_station_id(int oil_station_id) {
		this.oil_station_id = oil_station_id;
	}

	public void setOrderOrigin(String orderOrigin) {
		this.orderOrigin = orderOrigin;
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
		if (vip_coupon != null)
			coupon_vip_id = vip_coupon.getCoupon_id();
		else
			coupon_vip_id = -1;
		updateWeichePrice();
	}

	public void setVip_privilege_available(boolean vip_privilege_available) {
		this.vip_privilege_available = vip_privilege_available;
	}


}
