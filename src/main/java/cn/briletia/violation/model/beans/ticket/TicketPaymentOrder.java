/*
 * Serializable record of one ticket payment order. It holds an order id and URL, a phone, an int
 * city id, the ticket number, seven money amounts stored as double, a payment channel name, the
 * plate, engine and body numbers, and a user name. Each field has a plain getter and setter with
 * no checks and no derived values. equals and hashCode both cover all seventeen fields, so an
 * order equals another only when every value matches.
 */
package cn.briletia.violation.model.beans.ticket;

import java.io.Serializable;

public class TicketPaymentOrder implements Serializable {
    private static final long serialVersionUID = -6410690311432513606L;
    private String order_id;
    private String order_url;
    private String phone;
    private int city_id;
    private String ticket_no;
    /**
     * Amounts are doubles with no rounding or tolerance, so equality needs exactly the same value.
     * For example, a fee computed as 0.1 + 0.2 does not equal one set to 0.3, because the double
     * sum is 0.30000000000000004.
     */
    private double origin_fee;
    private double total_fee;
    private double ticket_fine;
    private double spot_ticket_fine;
    private double service_fee;
    private double balance_fee;
    private double payment_fee;
    private String payment_channel;
    private String license_plate_num;
    private String engine_num;
    private String body_num;
    private String user_name;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        TicketPaymentOrder that = (TicketPaymentOrder) o;

        // The int and double fields are checked before the strings. Order does not change the
        // result; it only decides which mismatch ends the check first. Each string then matches
        // only if both are null or both hold equal text.
        if (city_id != that.city_id)
            return false;
        // Double.compare is used instead of ==, so NaN equals NaN and 0.0 differs from -0.0. This
        // agrees with the doubleToLongBits values used in hashCode, so equal orders always get
        // equal hashes.
        if (Double.compare(that.origin_fee, origin_fee) != 0)
            return false;
        if (Double.compare(that.total_fee, total_fee) != 0)
            return false;
        if (Double.compare(that.ticket_fine, ticket_fine) != 0)
            return false;
        if (Double.compare(that.spot_ticket_fine, spot_ticket_fine) != 0)
            return false;
        if (Double.compare(that.service_fee, service_fee) != 0)
            return false;
        if (Double.compare(that.balance_fee, balance_fee) != 0)
            return false;
        if (Double.compare(that.payment_fee, payment_fee) != 0)
            return false;
        if (order_id != null ? !order_id.equals(that.order_id) : that.order_id != null)
            return false;
        if (order_url != null ? !order_url.equals(that.order_url) : that.order_url != null)
            return false;
        if (phone != null ? !phone.equals(that.phone) : that.phone != null)
            return false;
        if (ticket_no != null ? !ticket_no.equals(that.ticket_no) : that.ticket_no != null)
            return false;
        if (payment_channel != null ? !payment_channel.equals(that.payment_channel) : that.payment_channel != null)
            return false;
        if (license_plate_num != null ? !license_plate_num.equals(that.license_plate_num) : that.license_plate_num != null)
            return false;
        if (engine_num != null ? !engine_num.equals(that.engine_num) : that.engine_num != null)
            return false;
        if (body_num != null ? !body_num.equals(that.body_num) : that.body_num != null)
            return false;
        return user_name != null ? user_name.equals(that.user_name) : that.user_name == null;
    }

    @Override
    public int hashCode() {
        // result gathers the hash, and temp holds each fee's 64-bit pattern while it is folded
        // into an int. Each step multiplies the running result by 31 and adds the next field, with
        // a null string adding 0.
        int result;
        long temp;
        result = order_id != null ? order_id.hashCode() : 0;
        result = 31 * result + (order_url != null ? order_url.hashCode() : 0);
        result = 31 * result + (phone != null ? phone.hashCode() : 0);
        result = 31 * result + city_id;
        result = 31 * result + (ticket_no != null ? ticket_no.hashCode() : 0);
        temp = Double.doubleToLongBits(origin_fee);
        // The high and low 32 bits are XORed so that both halves affect the hash. For example, 1.0
        // has bits 0x3FF0000000000000; shifting right by 32 gives 0x3FF00000, and XOR with the low
        // half leaves 0x3FF00000, which is 1072693248. The value 0.0 adds 0.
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
        // The string fields come after the fees here, an order that differs from equals. Both
        // methods still cover the same seventeen fields, and only the hash value depends on this
        // order.
        result = 31 * result + (payment_channel != null ? payment_channel.hashCode() : 0);
        result = 31 * result + (license_plate_num != null ? license_plate_num.hashCode() : 0);
        result = 31 * result + (engine_num != null ? engine_num.hashCode() : 0);
        result = 31 * result + (body_num != null ? body_num.hashCode() : 0);
        result = 31 * result + (user_name != null ? user_name.hashCode() : 0);
        return result;
    }

    public double getBalance_fee() {
        return balance_fee;
    }

    public String getBody_num() {
        return body_num;
    }

    public int getCity_id() {
        return city_id;
    }

    public String getEngine_num() {
        return engine_num;
    }

    public String getLicense_plate_num() {
        return license_plate_num;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_url() {
        return order_url;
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

    public String getPhone() {
        return phone;
    }

    public double getService_fee() {
        return service_fee;
    }

    public double getSpot_ticket_fine() {
        return spot_ticket_fine;
    }

    public double getTicket_fine() {
        return ticket_fine;
    }

    public String getTicket_no() {
        return ticket_no;
    }

    public double getTotal_fee() {
        return total_fee;
    }

    public String getUser_name() {
        return user_name;
    }

    /**
     * Setters store values as given, with negative or NaN amounts allowed. Every field feeds
     * hashCode, so an order held in a hash-based set or used as a map key must not be changed.
     */
    public void setBalance_fee(double balance_fee) {
        this.balance_fee = balance_fee;
    }

    public void setBody_num(String body_num) {
        this.body_num = body_num;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public void setEngine_num(String engine_num) {
        this.engine_num = engine_num;
    }

    public void setLicense_plate_num(String license_plate_num) {
        this.license_plate_num = license_plate_num;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setOrder_url(String order_url) {
        this.order_url = order_url;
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

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setService_fee(double service_fee) {
        this.service_fee = service_fee;
    }

    public void setSpot_ticket_fine(double spot_ticket_fine) {
        this.spot_ticket_fine = spot_ticket_fine;
    }

    public void setTicket_fine(double ticket_fine) {
        this.ticket_fine = ticket_fine;
    }

    public void setTicket_no(String ticket_no) {
        this.ticket_no = ticket_no;
    }

    public void setTotal_fee(double total_fee) {
        this.total_fee = total_fee;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
}
