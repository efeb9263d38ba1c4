/*
 * Holds one refuel order and keeps weiche_fee derived from other state rather than set directly.
 * setOil, setOrigin_fee, setCoupon and setVipCoupon each store their input and then call
 * updateWeichePrice. That method recomputes the fee from origin_fee, the selected Gasoline's
 * prices and both coupons. Each recompute reads all current state, so the final fee does not
 * depend on which of these setters ran last. The remaining fields are plain values passed through
 * get/set pairs.
 */
package cn.briletia.martin.model.beans.oil.pay;

import cn.briletia.martin.model.beans.Coupon;

import java.io.Serializable;
import java.math.BigDecimal;

public class RefuelOrder implements Serializable {
	private static final long serialVersionUID = 1L;
	private String orderOrigin; //订单来源
	private int city_id; //订单来源城市id
	private double user_balance; //用户本地余额
	private int salesman_id = -1; //业务员ID,默认为-1
	private Gasoline oil; //选中的油品
	private int oil_station_id; //选中的加油站
	private boolean vip_privilege_available; //加油后是否开通会员
	private String payment_channel; //支付方式
	private String oil_name; //油品名称
	private int oil_coupon_id; //选中的优惠券  （油品优惠券）
	private double origin_fee; //订单的原始金额（加油卡）
	private double weiche_fee; //订单的微车金额（已扣除优惠）
	private double payment_fee; //用户实际使用的支付金额
	private double coupon_discount; //优惠券优惠的价格
	private double vip_coupon_discount; //会员优惠券优惠的价格 (加油卡会员优惠券)
	private int coupon_vip_id; //加油卡会员优惠券id
	private Coupon oil_coupon; //优惠券对象
	private Coupon vip_coupon; //会员优惠券对象
	private boolean direct_payment_available; //是否可直接使用余额+加油卡支付
	private String receipt; //支付购买凭证
	private String station_name; //加油站名称
	private String license_plate_num; //订单车牌号
	private String payment_password; //支付密码
	private String device_num; //加油站设备号
	
	public String getOrderOrigin() {
		return orderOrigin;
	}
	public void setOrderOrigin(String orderOrigin) {
		this.orderOrigin = orderOrigin;
	}
	public boolean isVip_privilege_available() {
		return vip_privilege_available;
	}
	public void setVip_privilege_available(boolean vip_privilege_available) {
		this.vip_privilege_available = vip_privilege_available;
	}
	public int getSalesman_id() {
		return salesman_id;
	}
	public void setSalesman_id(int salesman_id) {
		this.salesman_id = salesman_id;
	}
	public double getUser_balance() {
		return user_balance;
	}
	public void setUser_balance(double user_balance) {
		this.user_balance = user_balance;
	}
	public String getPayment_channel() {
		return payment_channel;
	}
	public void setPayment_channel(String payment_channel) {
		this.payment_channel = payment_channel;
	}
	public double getPayment_fee() {
		return payment_fee;
	}
	public void setPayment_fee(double payment_fee) {
		this.payment_fee = payment_fee;
	}
	public boolean isDirect_payment_available() {
		return direct_payment_available;
	}
	public void setDirect_payment_available(boolean direct_payment_available) {
		this.direct_payment_available = direct_payment_available;
	}
	public String getReceipt() {
		return receipt;
	}
	public void setReceipt(String receipt) {
		this.receipt = receipt;
	}
	public void setOil(Gasoline oil) {
		this.oil = oil;
		// Passing null throws a NullPointerException here, before the fee is recomputed.
		this.oil_name = oil.getOil_name();
		updateWeichePrice();
	}

    /**
     * 按照简化的加油卡返油逻辑更新微车的价格，并扣除优惠券。
     */
	private void updateWeichePrice() {
		// The tiered litre calculation runs only when the weiche price differs from the station
		// price or the normal price. When all three are equal, the pre-coupon fee is simply
		// origin_fee.
		if (oil != null && (oil.getWeiche_price() != oil.getStation_price() || oil.getWeiche_price() != oil.getNormal_price())) {
			//总共加多少升的油
			double amount = origin_fee / oil.getStation_price();
			//月返油的升数
			double monthAmount = Math.min(Math.min(amount, oil.getMax_oil_discount_amount()), oil.getMax_month_oil_discount_amount());
			// Worked example: origin_fee 300 at station price 6 gives 50 litres. With a discount
			// cap of 40 and a monthly cap of 10, monthAmount is min(50, 40, 10) = 10. normalAmount
			// is then min(50 - 10, 40 - 10) = 30.
			double normalAmount = Math.min(amount - monthAmount, oil.getMax_oil_discount_amount() - monthAmount);
			// Monthly-tier litres are charged at the weiche price and normal-tier litres at the
			// normal price. In the example that is 10 × weiche + 30 × normal.
			weiche_fee = (monthAmount * oil.getWeiche_price() + normalAmount * oil.getNormal_price());
			// Litres beyond both tiers pay the station price. In the example, 50 - 10 - 30 = 10
			// litres are charged at 6.
			weiche_fee += (amount - monthAmount - normalAmount) * oil.getStation_price();
		} else {
			// With no oil selected, coupons still apply to origin_fee below.
			weiche_fee = origin_fee;
		}
		//优惠券
		coupon_discount = 0;
		// Both discounts are reset on every call, so a coupon that was cleared no longer reduces
		// the fee.
		vip_coupon_discount = 0;
		if(oil_coupon != null) {
			// The oil coupon's discount is computed on the tiered fee, before the VIP coupon is
			// applied.
			coupon_discount = oil_coupon.getDiscount(weiche_fee, null);
			weiche_fee = weiche_fee - coupon_discount;
		}
		if (vip_coupon != null) {
			// The VIP discount is computed on the fee already reduced by the oil coupon, so
			// swapping these two blocks would change the result.
			vip_coupon_discount = vip_coupon.getDiscount(weiche_fee, null);
			weiche_fee = weiche_fee - vip_coupon_discount;
		}
		// The fee is clamped at zero, but coupon_discount and vip_coupon_discount keep their full
		// computed values.
		if(weiche_fee < 0) weiche_fee = 0;
		// Rounded half-up to 2 decimals, for example 12.345 becomes 12.35.
		weiche_fee = BigDecimal.valueOf(weiche_fee)
			.setScale(2, BigDecimal.ROUND_HALF_UP)
			.doubleValue();
	}
	
	/**
	 * Returns the value from the most recent recompute.
	 */
	public double getCoupon_discount() {
		return coupon_discount;
	}
	
	public double getVip_coupon_discount() {
		return vip_coupon_discount;
	}
	
	public String getStation_name() {
		return station_name;
	}
	
	public void setStation_name(String station_name) {
		this.station_name = station_name;
	}
	/**
	 * A null coupon resets the id to -1 and recomputes the fee without that discount.
	 */
	public void setCoupon(Coupon coupon){
		this.oil_coupon = coupon;
		if(coupon != null)
			this.oil_coupon_id = coupon.getCoupon_id();
		else
			this.oil_coupon_id = -1;
		updateWeichePrice();
		
	}
	
	/**
	 * Mirrors setCoupon for the VIP coupon. Until this runs, coupon_vip_id keeps its default of 0,
	 * not -1.
	 */
	public void setVipCoupon(Coupon vip_coupon) {
		this.vip_coupon = vip_coupon;
		if (vip_coupon != null) {
			coupon_vip_id = vip_coupon.getCoupon_id();
		} else {
			coupon_vip_id = -1;
		}
		updateWeichePrice();
	}
	
	public Coupon getVipCoupon() {
		return this.vip_coupon;
	}
	
	public int getCoupon_vip_id() {
		return coupon_vip_id;
	}
	
	public Coupon getCoupon(){
		return this.oil_coupon;
	}
	
	public int getOil_station_id() {
		return oil_station_id;
	}
	
	public void setOil_station_id(int oil_station_id) {
		this.oil_station_id = oil_station_id;
	}
	
	/**
	 * If no oil has been set yet, weiche_fee becomes origin_fee minus any coupon discounts.
	 */
	public void setOrigin_fee(double origin_fee) {
		this.origin_fee = origin_fee;
		updateWeichePrice();
	}
	
	public double getOrigin_fee() {
		return origin_fee;
	}
	
	public double getWeiche_fee() {
		return weiche_fee;
	}
	
	public String getLicense_plate_num() {
		return license_plate_num;
	}
	
	public void setLicense_plate_num(String license_plate_num) {
		this.license_plate_num = license_plate_num;
	}
	
	public String getOil_name() {
		return oil_name;
	}
	
	/**
	 * Returns an empty string when no oil has been selected.
	 */
	public String getOilWeichePriceSummary() {
		return oil != null ? oil.getWeiche_price_summary() : "";
	}
	
	/**
	 * Stays 0 until setCoupon is called, after which it is either the coupon's id or -1.
	 */
	public int getOil_coupon_id(){
		return this.oil_coupon_id;
	}
	
	public String getPayment_password() {
		return payment_password;
	}
	public void setPayment_password(String payment_password) {
		this.payment_password = payment_password;
	}
	
	public String getDevice_num() {
		return device_num;
	}
	public void setDevice_num(String device_num) {
		this.device_num = device_num;
	}
	public int getCity_id() {
		return city_id;
	}
	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}
}
