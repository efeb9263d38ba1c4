/*
 * A serializable payment order with an order id, vehicle id, user name, phone, an array of
 * ViolationTicket, a total fee, a base discount, an array of payment channel names, a list of
 * PaymentChannelInfo, an identity card string and two image strings. The setters store the
 * references they receive, and the getters return them, without copying the arrays or the list. So
 * later changes made through those references show up in the order and in its hash. equals and
 * hashCode use the same twelve fields.
 */
package cn.briletia.martin.model.beans.violation.vio;

import cn.briletia.martin.model.beans.PaymentChannelInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class ViolationPaymentOrder implements Serializable {
	private static final long serialVersionUID = 56533535077987434L;
	/**
	 * order_id is public, so it can be changed without setOrder_id, and it still counts in equals
	 * and hashCode.
	 */
	public String order_id;
	private int vehicle_id;
	private String user_name;
	private String phone;
	/**
	 * Compared with Arrays.equals, so the tickets must match element by element and in the same
	 * order, using ViolationTicket's own equals.
	 */
	private ViolationTicket[] violation_tickets;
	/**
	 * total_fee and base_discount (declared lower down) are doubles compared with Double.compare,
	 * so their exact bit patterns matter: 0.0 and -0.0 are unequal.
	 */
	private double total_fee;
	private String[] payment_channels;
	private String identity_card;
	private String drive_license_image;
	private String vehicle_license_image_0;
	/**
	 * Declared as a concrete ArrayList and compared with List.equals, which is order-sensitive and
	 * element by element.
	 */
	private ArrayList<PaymentChannelInfo> payment_channel_infos;

	public String getDrive_license_image() {
		return drive_license_image;
	}
	public void setDrive_license_image(String drive_license_image) {
		this.drive_license_image = drive_license_image;
	}

	public ArrayList<PaymentChannelInfo> getPayment_channel_infos() {
		return payment_channel_infos;
	}
	public void setPayment_channel_infos(ArrayList<PaymentChannelInfo> payment_channel_infos) {
		this.payment_channel_infos = payment_channel_infos;
	}
	public String getIdentity_card() {
		return identity_card;
	}
	public void setIdentity_card(String identity_card) {
		this.identity_card = identity_card;
	}
	public String getVehicle_license_image_0() {
		return vehicle_license_image_0;
	}
	public void setVehicle_license_image_0(String vehicle_license_image_0) {
		this.vehicle_license_image_0 = vehicle_license_image_0;
	}
	public double getBase_discount() {
		return base_discount;
	}
	public void setBase_discount(double base_discount) {
		this.base_discount = base_discount;
	}
	/**
	 * Declared after its accessors, which Java allows; it defaults to 0.0.
	 */
	private double base_discount;
	
	public String getOrder_id() {
		return order_id;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public String[] getPayment_channels() {
		return payment_channels;
	}
	public void setPayment_channels(String[] payment_channels) {
		this.payment_channels = payment_channels;
	}

	public int getVehicle_id() {
		return vehicle_id;
	}
	public void setVehicle_id(int vehicle_id) {
		this.vehicle_id = vehicle_id;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public ViolationTicket[] getViolation_tickets() {
		return violation_tickets;
	}
	public void setViolation_tickets(ViolationTicket[] violation_tickets) {
		this.violation_tickets = violation_tickets;
	}
	public double getTotal_fee() {
		return total_fee;
	}
	public void setTotal_fee(double total_fee) {
		this.total_fee = total_fee;
	}

	/**
	 * The primitives are checked first. The arrays go through Arrays.equals, and the strings and
	 * the list use the null-safe pattern, where two nulls match.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		ViolationPaymentOrder order = (ViolationPaymentOrder) o;

		if (vehicle_id != order.vehicle_id)
			return false;
		if (Double.compare(order.total_fee, total_fee) != 0)
			return false;
		if (Double.compare(order.base_discount, base_discount) != 0)
			return false;
		if (order_id != null ? !order_id.equals(order.order_id) : order.order_id != null)
			return false;
		if (user_name != null ? !user_name.equals(order.user_name) : order.user_name != null)
			return false;
		if (phone != null ? !phone.equals(order.phone) : order.phone != null)
			return false;
		// Arrays.equals treats two null arrays as equal, but a null array and an empty one as
		// different.
		if (!Arrays.equals(violation_tickets, order.violation_tickets))
			return false;
		if (!Arrays.equals(payment_channels, order.payment_channels))
			return false;
		if (identity_card != null ? !identity_card.equals(order.identity_card) : order.identity_card != null)
			return false;
		if (vehicle_license_image_0 != null ? !vehicle_license_image_0.equals(order.vehicle_license_image_0) : order.vehicle_license_image_0 != null)
			return false;
		if (payment_channel_infos != null ? !payment_channel_infos.equals(order.payment_channel_infos) : order.payment_channel_infos != null)
			return false;
		return !(drive_license_image != null ? !drive_license_image.equals(order.drive_license_image) : order.drive_license_image != null);
	}

	/**
	 * Uses the same multiply-by-31 chain as the other beans. Arrays.hashCode returns 0 for a null
	 * array, so the arrays need no explicit null check here, unlike the strings.
	 */
	@Override
	public int hashCode() {
		int result;
		long temp;
		result = order_id != null ? order_id.hashCode() : 0;
		result = 31 * result + vehicle_id;
		result = 31 * result + (user_name != null ? user_name.hashCode() : 0);
		result = 31 * result + (phone != null ? phone.hashCode() : 0);
		result = 31 * result + Arrays.hashCode(violation_tickets);
		// Each double is folded into an int by XORing the high and low 32 bits of its
		// doubleToLongBits pattern.
		temp = Double.doubleToLongBits(total_fee);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		result = 31 * result + Arrays.hashCode(payment_channels);
		result = 31 * result + (identity_card != null ? identity_card.hashCode() : 0);
		result = 31 * result + (vehicle_license_image_0 != null ? vehicle_license_image_0.hashCode() : 0);
		result = 31 * result + (payment_channel_infos != null ? payment_channel_infos.hashCode() : 0);
		result = 31 * result + (drive_license_image != null ? drive_license_image.hashCode() : 0);
		temp = Double.doubleToLongBits(base_discount);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		return result;
	}
}
