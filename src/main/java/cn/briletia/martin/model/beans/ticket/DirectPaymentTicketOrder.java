/*
 * Serializable record of one ticket-payment order: order id and URL, phone, city id, ticket
 * number, seven separate fee amounts, payment channel, the owner's name, plate, engine and body
 * numbers, a payment status and a failure reason. Apart from the status, each field sits behind a
 * matching getter and setter that pass the value straight through. The status is stored as an int
 * but read back as a PaymentStatus, converted on every get. equals and hashCode cover all nineteen
 * instance fields, the status in its raw int form.
 */
package cn.briletia.martin.model.beans.ticket;

import cn.briletia.martin.model.json.PaymentStatus;

import java.io.Serializable;

public class DirectPaymentTicketOrder implements Serializable {
	private static final long serialVersionUID = 7229151436850266106L;

	private String order_id;
	private String order_url;
	private String phone;
	private int city_id;
	private String ticket_no;
	/**
	 * The class keeps no relation between the fee fields; any sum, such as a total from its parts,
	 * has to be computed and set by the caller.
	 */
	private double origin_fee;
	private double total_fee;
	private double ticket_fine;
	private double spot_ticket_fine;
	private double service_fee;
	private double balance_fee;
	private double payment_fee;
	private String payment_channel;
	private String user_name;
	private String license_plate_num;
	private String engine_num;
	private String body_num;
	/**
	 * Kept as the raw int given to the setter and handed to PaymentStatus.valueOf only when read.
	 */
	private int payment_status;
	private String fail_reason;
	
	public String getOrder_id() {
		return order_id;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public String getOrder_url() {
		return order_url;
	}
	public void setOrder_url(String order_url) {
		this.order_url = order_url;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public int getCity_id() {
		return city_id;
	}
	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}
	public String getTicket_no() {
		return ticket_no;
	}
	public void setTicket_no(String ticket_no) {
		this.ticket_no = ticket_no;
	}
	public double getOrigin_fee() {
		return origin_fee;
	}
	public void setOrigin_fee(double origin_fee) {
		this.origin_fee = origin_fee;
	}
	public double getTotal_fee() {
		return total_fee;
	}
	public void setTotal_fee(double total_fee) {
		this.total_fee = total_fee;
	}
	public double getTicket_fine() {
		return ticket_fine;
	}
	public void setTicket_fine(double ticket_fine) {
		this.ticket_fine = ticket_fine;
	}
	public double getSpot_ticket_fine() {
		return spot_ticket_fine;
	}
	public void setSpot_ticket_fine(double spot_ticket_fine) {
		this.spot_ticket_fine = spot_ticket_fine;
	}
	public double getService_fee() {
		return service_fee;
	}
	public void setService_fee(double service_fee) {
		this.service_fee = service_fee;
	}
	public double getBalance_fee() {
		return balance_fee;
	}
	public void setBalance_fee(double balance_fee) {
		this.balance_fee = balance_fee;
	}
	public double getPayment_fee() {
		return payment_fee;
	}
	public void setPayment_fee(double payment_fee) {
		this.payment_fee = payment_fee;
	}
	public String getPayment_channel() {
		return payment_channel;
	}
	public void setPayment_channel(String payment_channel) {
		this.payment_channel = payment_channel;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getLicense_plate_num() {
		return license_plate_num;
	}
	public void setLicense_plate_num(String license_plate_num) {
		this.license_plate_num = license_plate_num;
	}
	public String getEngine_num() {
		return engine_num;
	}
	public void setEngine_num(String engine_num) {
		this.engine_num = engine_num;
	}
	public String getBody_num() {
		return body_num;
	}
	public void setBody_num(String body_num) {
		this.body_num = body_num;
	}
	/**
	 * Converts on every call through PaymentStatus.valueOf(int); what comes back for a number with
	 * no matching status depends on that method.
	 */
	public PaymentStatus getPayment_status() {
		return PaymentStatus.valueOf(payment_status);
	}
	/**
	 * Takes the int form while the getter returns the enum, so the getter and setter types differ
	 * for this property.
	 */
	public void setPayment_status(int payment_status) {
		this.payment_status = payment_status;
	}
	public String getFail_reason() {
		return fail_reason;
	}
	public void setFail_reason(String fail_reason) {
		this.fail_reason = fail_reason;
	}
	
	@Override
	public boolean equals(Object object) {
		if (this == object) return true;
		if (object == null || getClass() != object.getClass()) return false;

		DirectPaymentTicketOrder that = (DirectPaymentTicketOrder) object;

		// Primitive fields are checked first and the strings after; the order only changes how
		// soon a mismatch returns, since true needs every field to match.
		if (city_id != that.city_id) return false;
		// Double.compare treats two NaN amounts as equal and 0.0 and -0.0 as different, so fees of
		// 0.0 and -0.0 make two orders unequal even though 0.0 == -0.0 is true in Java.
		if (Double.compare(that.origin_fee, origin_fee) != 0) return false;
		if (Double.compare(that.total_fee, total_fee) != 0) return false;
		if (Double.compare(that.ticket_fine, ticket_fine) != 0) return false;
		if (Double.compare(that.spot_ticket_fine, spot_ticket_fine) != 0) return false;
		if (Double.compare(that.service_fee, service_fee) != 0) return false;
		if (Double.compare(that.balance_fee, balance_fee) != 0) return false;
		if (Double.compare(that.payment_fee, payment_fee) != 0) return false;
		if (payment_status != that.payment_status) return false;
		// Each string is compared null-safely: null matches only null, otherwise String.equals
		// decides.
		if (order_id != null ? !order_id.equals(that.order_id) : that.order_id != null) return false;
		if (order_url != null ? !order_url.equals(that.order_url) : that.order_url != null) return false;
		if (phone != null ? !phone.equals(that.phone) : that.phone != null) return false;
		if (ticket_no != null ? !ticket_no.equals(that.ticket_no) : that.ticket_no != null) return false;
		if (payment_channel != null ? !payment_channel.equals(that.payment_channel) : that.payment_channel != null)
			return false;
		if (user_name != null ? !user_name.equals(that.user_name) : that.user_name != null) return false;
		if (license_plate_num != null ? !license_plate_num.equals(that.license_plate_num) : that.license_plate_num != null)
			return false;
		if (engine_num != null ? !engine_num.equals(that.engine_num) : that.engine_num != null) return false;
		if (body_num != null ? !body_num.equals(that.body_num) : that.body_num != null) return false;
		return fail_reason != null ? fail_reason.equals(that.fail_reason) : that.fail_reason == null;
	}
	@Override
	public int hashCode() {
		int result;
		long temp;
		// Folds every field that equals compares, in declaration order, as result = 31 * result +
		// fieldHash, so equal orders always hash alike; a field added to equals must be added here
		// too.
		result = order_id != null ? order_id.hashCode() : 0;
		result = 31 * result + (order_url != null ? order_url.hashCode() : 0);
		result = 31 * result + (phone != null ? phone.hashCode() : 0);
		result = 31 * result + city_id;
		result = 31 * result + (ticket_no != null ? ticket_no.hashCode() : 0);
		// Each double contributes the XOR of the high and low 32 bits of its bit pattern, matching
		// Double.hashCode and agreeing with the Double.compare test in equals.
		temp = Double.doubleToLongBits(origin_fee);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(total_fee);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(ticket_fine);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(spot_ticket_fine);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(service_fee);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(balance_fee);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(payment_fee);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		result = 31 * result + (payment_channel != null ? payment_channel.hashCode() : 0);
		result = 31 * result + (user_name != null ? user_name.hashCode() : 0);
		result = 31 * result + (license_plate_num != null ? license_plate_num.hashCode() : 0);
		result = 31 * result + (engine_num != null ? engine_num.hashCode() : 0);
		result = 31 * result + (body_num != null ? body_num.hashCode() : 0);
		// The status enters as its stored int, so hashing needs no PaymentStatus lookup.
		result = 31 * result + payment_status;
		result = 31 * result + (fail_reason != null ? fail_reason.hashCode() : 0);
		return result;
	}
}
