/*
 * Holds one payment order for traffic violation tickets: the payer's name, phone and identity
 * card, the vehicle and its tickets, the fee and discount, a coupon, the accepted channels and the
 * uploaded license images. It has no logic beyond field access, so callers fill it through the
 * setters and read it through the getters. It implements Serializable, so instances can be written
 * out and restored. Equality and hashing use thirteen of its fourteen fields and leave out the
 * coupon, so two orders that differ only in coupon are equal and hash alike.
 */
package cn.briletia.violation.model.beans.violation.vio;

import cn.briletia.account.model.beans.Coupon;
import cn.briletia.account.model.beans.PaymentChannelInfo;
import cn.briletia.martin.model.beans.violation.vio.ViolationTicket;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class ViolationPaymentOrder implements Serializable {

    /**
     * Fixed stream version; changing it makes instances serialized under the old value fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 56533535077987434L;

    /**
     * The only public field, so code can read and write the order id directly as well as through
     * getOrder_id and setOrder_id; both paths reach the value that equals checks and hashCode
     * hashes first.
     */
    public String order_id;
    private int vehicle_id;
    private String user_name;
    private String phone;
    /**
     * Compared element by element in equals through Arrays.equals, so two orders holding separate
     * arrays of equal tickets in the same order are equal; the getter returns this same array, so
     * changing its elements changes equality and hash.
     */
    private ViolationTicket[] violation_tickets;
    private String[] payment_channels;
    private double total_fee;
    private String identity_card;
    private String vehicle_license_image_0;

    private String drive_license_image;

    /**
     * Not part of equals or hashCode.
     */
    private Coupon coupon;

    private double base_discount;
    private String document_num;
    private ArrayList<PaymentChannelInfo> payment_channel_infos;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass() rather than instanceof means a subclass instance never equals a plain order,
        // even with the same field values.
        if (o == null || getClass() != o.getClass()) return false;

        ViolationPaymentOrder that = (ViolationPaymentOrder) o;

        if (vehicle_id != that.vehicle_id) return false;
        // Double.compare instead of == makes NaN equal to NaN and 0.0 differ from -0.0, which
        // matches the bit-based hash of the same field, so equal orders always hash alike.
        if (Double.compare(that.total_fee, total_fee) != 0) return false;
        if (Double.compare(that.base_discount, base_discount) != 0) return false;
        // Null-safe string check: two nulls match, and a null against a non-null never does.
        if (order_id != null ? !order_id.equals(that.order_id) : that.order_id != null)
            return false;
        if (user_name != null ? !user_name.equals(that.user_name) : that.user_name != null)
            return false;
        if (phone != null ? !phone.equals(that.phone) : that.phone != null) return false;
        if (!Arrays.equals(violation_tickets, that.violation_tickets)) return false;
        if (!Arrays.equals(payment_channels, that.payment_channels)) return false;
        if (identity_card != null ? !identity_card.equals(that.identity_card) : that.identity_card != null)
            return false;
        if (vehicle_license_image_0 != null ? !vehicle_license_image_0.equals(that.vehicle_license_image_0) : that.vehicle_license_image_0 != null)
            return false;
        // List equality compares the PaymentChannelInfo elements pairwise in order, so the same
        // channels in a different order make the orders unequal.
        if (payment_channel_infos != null ? !payment_channel_infos.equals(that.payment_channel_infos) : that.payment_channel_infos != null)
            return false;
        if (drive_license_image != null ? !drive_license_image.equals(that.drive_license_image) : that.drive_license_image != null)
            return false;
        return document_num != null ? document_num.equals(that.document_num) : that.document_num == null;

    }

    public double getBase_discount() {
        return base_discount;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public String getDocument_num() {
        return document_num;
    }

    public String getDrive_license_image() {
        return drive_license_image;
    }

    public String getIdentity_card() {
        return identity_card;
    }

    public String getOrder_id() {
        return order_id;
    }

    public ArrayList<PaymentChannelInfo> getPayment_channel_infos() {
        return payment_channel_infos;
    }

    public String[] getPayment_channels() {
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

    public int getVehicle_id() {
        return vehicle_id;
    }

    public String getVehicle_license_image_0() {
        return vehicle_license_image_0;
    }

    public ViolationTicket[] getViolation_tickets() {
        return violation_tickets;
    }

    @Override
    public int hashCode() {
        // Hashes, with multiplier 31, the same thirteen fields that equals checks, and null fields
        // add 0; keeping both methods on the same field set is what lets hash-based collections
        // find equal orders.
        int result = order_id != null ? order_id.hashCode() : 0;
        result = 31 * result + vehicle_id;
        result = 31 * result + (user_name != null ? user_name.hashCode() : 0);
        result = 31 * result + (phone != null ? phone.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(violation_tickets);
        long temp;
        // doubleToLongBits gives the 64-bit pattern of the fee, and XORing the high half into the
        // low half before the int cast keeps both halves in the hash; for 1.0 the bits
        // 0x3FF0000000000000 fold to 0x3FF00000.
        temp = Double.doubleToLongBits(total_fee);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + Arrays.hashCode(payment_channels);
        result = 31 * result + (identity_card != null ? identity_card.hashCode() : 0);
        result = 31 * result + (vehicle_license_image_0 != null ? vehicle_license_image_0.hashCode() : 0);
        result = 31 * result + (payment_channel_infos != null ? payment_channel_infos.hashCode() : 0);
        result = 31 * result + (drive_license_image != null ? drive_license_image.hashCode() : 0);
        result = 31 * result + (document_num != null ? document_num.hashCode() : 0);
        temp = Double.doubleToLongBits(base_discount);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    public void setBase_discount(double base_discount) {
        this.base_discount = base_discount;
    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

    public void setDocument_num(String document_num) {
        this.document_num = document_num;
    }

    public void setDrive_license_image(String drive_license_image) {
        this.drive_license_image = drive_license_image;
    }

    public void setIdentity_card(String identity_card) {
        this.identity_card = identity_card;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    /**
     * Stores the caller's list itself, so later changes to that list change this order's equals
     * and hashCode results.
     */
    public void setPayment_channel_infos(ArrayList<PaymentChannelInfo> payment_channel_infos) {
        this.payment_channel_infos = payment_channel_infos;
    }

    public void setPayment_channels(String[] payment_channels) {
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

    public void setVehicle_id(int vehicle_id) {
        this.vehicle_id = vehicle_id;
    }

    public void setVehicle_license_image_0(String vehicle_license_image_0) {
        this.vehicle_license_image_0 = vehicle_license_image_0;
    }

    public void setViolation_tickets(ViolationTicket[] violation_tickets) {
        this.violation_tickets = violation_tickets;
    }
}
