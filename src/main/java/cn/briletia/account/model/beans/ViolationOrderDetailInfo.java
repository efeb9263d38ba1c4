/*
 * Serializable bean carrying one violation order's details: the vehicle and its documents, the
 * owner's contact and license data, fees, payment channels, the chosen coupon and the violation
 * tickets. It has only plain accessors with no checks or derived values. It stores the lists and
 * the Coupon by reference, so changes made through a returned list or coupon show up here. No
 * serialVersionUID is declared, so Java serialization derives one from the class's shape, and any
 * change to its members changes it.
 */
package cn.briletia.account.model.beans;

import cn.briletia.martin.model.beans.violation.vio.ViolationTicket;

import java.io.Serializable;
import java.util.List;

public class ViolationOrderDetailInfo implements Serializable {

    /**
     * id and order_id are separate strings: one names the order, the other this payment.
     */
    private String id;//订单ID
    private int vehicle_id;
    private String license_plate_num;//车牌号码
    private String document_num;//车辆证件号码
    private String vehicle_license_image_0;//行驶证照片 正面
    private String vehicle_license_image_1;//行驶证照片 反面
    /**
     * Stored on its own; nothing here keeps it equal to the service fees of violation_tickets.
     */
    private double all_service_fee;//服务费总和
    private String order_id;//用户本次支付的id
    /**
     * Set by callers; this class does not compute it from the fees, discounts or coupon.
     */
    private double total_fee;//用户本次支付的总价格
    /**
     * Kept independently of payment_channels; the two lists are not synced here.
     */
    private List<PaymentChannelInfo> payment_channel_infos;//支付渠道信息
    private List<String> payment_channels;//支付渠道
    private String user_name;//车主姓名
    private String phone;//车主电话
    private String identity_card;
    private String drive_license_bar_code;//驾驶证条码号
    /**
     * Held as long, unlike the int time fields of Coupon and PaymentAccount.
     */
    private long valid_time;
    /**
     * For a SERVICE_FEE coupon, Coupon.getDiscount sums ticket service fees, so it needs a ticket
     * list such as violation_tickets.
     */
    private Coupon coupon;
    private List<ViolationTicket> violation_tickets;
    /**
     * Separate from the coupon's own discount_absolute; this class never links the two.
     */
    private double discount_absolute;
    private String drive_license_image;
    /**
     * Stored as given; no method here combines it with the coupon discount or total_fee.
     */
    private double base_discount;

    public double getAll_service_fee() {
        return all_service_fee;
    }

    public double getBase_discount() {
        return base_discount;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public double getDiscount_absolute() {
        return discount_absolute;
    }

    public String getDocument_num() {
        return document_num;
    }

    public String getDrive_license_bar_code() {
        return drive_license_bar_code;
    }

    public String getDrive_license_image() {
        return drive_license_image;
    }

    public String getId() {
        return id;
    }

    public String getIdentity_card() {
        return identity_card;
    }

    public String getLicense_plate_num() {
        return license_plate_num;
    }

    public String getOrder_id() {
        return order_id;
    }

    public List<PaymentChannelInfo> getPayment_channel_infos() {
        return payment_channel_infos;
    }

    public List<String> getPayment_channels() {
        return payment_channels;
    }

    public String getPhone() {
        return phone;
    }

    public double getTotal_fee() {
        return total_fee;
    }

    public String getUser_name() {
        return user_name;
    }

    public long getValid_time() {
        return valid_time;
    }

    public int getVehicle_id() {
        return vehicle_id;
    }

    public String getVehicle_license_image_0() {
        return vehicle_license_image_0;
    }

    public String getVehicle_license_image_1() {
        return vehicle_license_image_1;
    }

    public List<ViolationTicket> getViolation_tickets() {
        return violation_tickets;
    }

    public void setAll_service_fee(double all_service_fee) {
        this.all_service_fee = all_service_fee;
    }

    public void setBase_discount(double base_discount) {
        this.base_discount = base_discount;
    }

    /**
     * Stores the reference itself, so later setter calls on that Coupon also change what getCoupon
     * returns.
     */
    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

    public void setDiscount_absolute(double discount_absolute) {
        this.discount_absolute = discount_absolute;
    }

    public void setDocument_num(String document_num) {
        this.document_num = document_num;
    }

    public void setDrive_license_bar_code(String drive_license_bar_code) {
        this.drive_license_bar_code = drive_license_bar_code;
    }

    public void setDrive_license_image(String drive_license_image) {
        this.drive_license_image = drive_license_image;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIdentity_card(String identity_card) {
        this.identity_card = identity_card;
    }

    public void setLicense_plate_num(String license_plate_num) {
        this.license_plate_num = license_plate_num;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setPayment_channel_infos(List<PaymentChannelInfo> payment_channel_infos) {
        this.payment_channel_infos = payment_channel_infos;
    }

    public void setPayment_channels(List<String> payment_channels) {
        this.payment_channels = payment_channels;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setTotal_fee(double total_fee) {
        this.total_fee = total_fee;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setValid_time(long valid_time) {
        this.valid_time = valid_time;
    }

    public void setVehicle_id(int vehicle_id) {
        this.vehicle_id = vehicle_id;
    }

    public void setVehicle_license_image_0(String vehicle_license_image_0) {
        this.vehicle_license_image_0 = vehicle_license_image_0;
    }

    public void setVehicle_license_image_1(String vehicle_license_image_1) {
        this.vehicle_license_image_1 = vehicle_license_image_1;
    }

    /**
     * Null is accepted; Coupon.getDiscount treats a null ticket list as empty.
     */
    public void setViolation_tickets(List<ViolationTicket> violation_tickets) {
        this.violation_tickets = violation_tickets;
    }
}
