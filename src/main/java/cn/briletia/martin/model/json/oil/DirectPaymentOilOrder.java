/*
 * Carries the state of a directly paid oil order on top of PaymentStatusOrder: order identity,
 * several fee figures, coupon offers, comment flags and a hongbao block. It is filled either field
 * by field through setters or in one step by copyFrom, which lifts the shared fields out of an
 * OilOrder and returns this so the call can be chained. Fields that copyFrom does not touch keep
 * what they held before. On a fresh instance the coupon, balance, award, channel and flag fields
 * therefore stay at their defaults of null, 0 or false.
 */
package cn.briletia.martin.model.json.oil;

import cn.briletia.oil.model.AwardConfig;
import cn.briletia.martin.model.json.Coupon;
import cn.briletia.martin.model.json.PaymentStatusOrder;

public class DirectPaymentOilOrder extends PaymentStatusOrder {


    /**
     * Copies ten fields from order and leaves this object's own fee field as it was. A null order
     * throws NullPointerException at the first read, before anything here is written.
     */
    public DirectPaymentOilOrder copyFrom(OilOrder order) {
        this.order_id = order.getOrder_id();
        this.order_status = order.getOrder_status();
        this.create_time = order.getCreate_time();
        this.oil_station_name = order.getOil_station_name();
        this.oil_name = order.getOil_name();
        this.device_num = order.getDevice_num();
        this.hongbao = order.getHongbao();
        this.origin_fee = order.getOrigin_fee();
        this.license_plate_num = order.getLicense_plate_num();
        // The names cross over here: the source order's fee becomes payment_fee on this object.
        this.payment_fee = order.getFee();
        return this;
    }

    public AwardConfig getAward_config() {
        return award_config;
    }

    public double getBalance_fee() {
        return balance_fee;
    }

    public double getCoupon_fee() {
        return coupon_fee;
    }

    public int getCreate_time() {
        return create_time;
    }

    public String getDevice_num() {
        return device_num;
    }

    public String getError_message() {
        return error_message;
    }

    /**
     * Separate from getPayment_fee; only setFee writes this field, and copyFrom never does.
     */
    public double getFee() {
        return fee;
    }

    public HongbaoInfo getHongbao() {
        return hongbao;
    }

    public String getLicense_plate_num() {
        return license_plate_num;
    }

    public Coupon getNext_coupon() {
        return next_coupon;
    }

    public String getNext_coupon_summary() {
        return next_coupon_summary;
    }

    public Coupon getNext_vip_coupon() {
        return next_vip_coupon;
    }

    public String getNext_vip_coupon_summary() {
        return next_vip_coupon_summary;
    }

    public String getOil_name() {
        return oil_name;
    }

    public String getOil_station_name() {
        return oil_station_name;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_status() {
        return order_status;
    }

    public double getOrigin_fee() {
        return origin_fee;
    }

    public String getPayment_channel() {
        return payment_channel;
    }

    /**
     * Holds the source order's fee after copyFrom, or else the last value passed to
     * setPayment_fee.
     */
    public double getPayment_fee() {
        return payment_fee;
    }

    public String getVip_next_coupon_intro() {
        return vip_next_coupon_intro;
    }

    public boolean isComment_required() {
        return comment_required;
    }

    public boolean isComment_wanted() {
        return comment_wanted;
    }

    public boolean isGoods_available() {
        return goods_available;
    }

    public boolean isUse_label_or_default() {
        return use_label_or_default;
    }

    public void setAward_config(AwardConfig award_config) {
        this.award_config = award_config;
    }

    public void setBalance_fee(double balance_fee) {
        this.balance_fee = balance_fee;
    }

    public void setComment_required(boolean comment_required) {
        this.comment_required = comment_required;
    }

    public void setComment_wanted(boolean comment_wanted) {
        this.comment_wanted = comment_wanted;
    }

    public void setCoupon_fee(double coupon_fee) {
        this.coupon_fee = coupon_fee;
    }

    public void setCreate_time(int create_time) {
        this.create_time = create_time;
    }

    public void setDevice_num(String device_num) {
        this.device_num = device_num;
    }

    public void setError_message(String error_message) {
        this.error_message = error_message;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    public void setGoods_available(boolean goods_available) {
        this.goods_available = goods_available;
    }

    public void setHongbao(HongbaoInfo hongbao) {
        this.hongbao = hongbao;
    }

    public void setLicense_plate_num(String license_plate_num) {
        this.license_plate_num = license_plate_num;
    }

    public void setNext_coupon(Coupon next_coupon) {
        this.next_coupon = next_coupon;
    }

    public void setNext_coupon_summary(String next_coupon_summary) {
        this.next_coupon_summary = next_coupon_summary;
    }

    public void setNext_vip_coupon(Coupon next_vip_coupon) {
        this.next_vip_coupon = next_vip_coupon;
    }

    public void setNext_vip_coupon_summary(String next_vip_coupon_summary) {
        this.next_vip_coupon_summary = next_vip_coupon_summary;
    }

    public void setOil_name(String oil_name) {
        this.oil_name = oil_name;
    }

    public void setOil_station_name(String oil_station_name) {
        this.oil_station_name = oil_station_name;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public void setOrigin_fee(double origin_fee) {
        this.origin_fee = origin_fee;
    }

    public void setPayment_channel(String payment_channel) {
        this.payment_channel = payment_channel;
    }

    public void setPayment_fee(double payment_fee) {
        this.payment_fee = payment_fee;
    }

    public void setUse_label_or_default(boolean use_label_or_default) {
        this.use_label_or_default = use_label_or_default;
    }

    public void setVip_next_coupon_intro(String vip_next_coupon_intro) {
        this.vip_next_coupon_intro = vip_next_coupon_intro;
    }

    /**
     * Fixed stream id; changing it makes instances serialized under the old value fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -7369054087144006397L;
    private String order_id;
    /**
     * Filled by copyFrom from OilOrder.getFee, so it is not the same value as the fee field
     * further down.
     */
    private double payment_fee;
    private String next_coupon_summary;
    private String vip_next_coupon_intro;
    private String next_vip_coupon_summary;
    private double balance_fee;

    private double origin_fee;
    private double coupon_fee;
    /**
     * The next coupons and their summaries are reachable only through setters; copyFrom never
     * fills them.
     */
    private Coupon next_coupon;
    private Coupon next_vip_coupon;
    private String license_plate_num;
    private String oil_station_name;
    private String payment_channel;
    private boolean comment_required;
    private boolean comment_wanted;
    /**
     * Set only through setAward_config and null until then.
     */
    private AwardConfig award_config;
    private boolean goods_available;
    private String oil_name;
    private boolean use_label_or_default;
    private String device_num;
    /**
     * Written only by setFee and 0 until then.
     */
    private double fee;
    private String error_message;
    private String order_status;
    /**
     * Whole-number value copied unchanged from OilOrder.getCreate_time by copyFrom.
     */
    private int create_time;
    private HongbaoInfo hongbao;

}
