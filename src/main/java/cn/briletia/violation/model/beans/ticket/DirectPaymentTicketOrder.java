/*
 * Serializable record of one ticket payment order: owner and vehicle details, the ticket number
 * and date, a fee breakdown, how the amount was paid, and the order's outcome. Fields are plain
 * mutable values filled through setters; only isValidate adds a rule, requiring ticket number,
 * owner name, date and a nonzero fine. The payment status is kept as a raw int and turned into a
 * PaymentStatus only when read. Equality and hashing cover all twenty fields, so changing any of
 * them after the object is placed in a hash-based collection makes it unfindable there.
 */
package cn.briletia.violation.model.beans.ticket;

import cn.briletia.martin.model.json.PaymentStatus;
import cn.briletia.common.util.StringUtils;

import java.io.Serializable;

public class DirectPaymentTicketOrder implements Serializable{
    private static final long serialVersionUID = 7229151436850266106L;
    private int city_id;                    //城市id
    private String phone;                   //手机号
    private String ticket_no;               //罚单号
    private String user_name;               //车主姓名
    private String license_plate_num;       //车牌号
    private String engine_num;              //发动机后几位号
    private String body_num;                //车辆识别代码后几位号
    /**
     * Kept as free text; unlike the int date in TicketModel, nothing here checks its format.
     */
    private String ticket_date;             //罚单日期
    private double origin_fee;              //原价
    /**
     * Stored as given; nothing in this class derives it from the fine, spot fine and service fee
     * fields.
     */
    private double total_fee;               // 应付费用总计
    private double ticket_fine;             //罚款金额
    private double spot_ticket_fine;        //“即时处罚”的交警可直接收取
    private double service_fee;             //服务费
    private String payment_channel;         //支付渠道
    /**
     * payment_fee and balance_fee are independent values; no code here checks that they add up to
     * total_fee.
     */
    private double payment_fee;             //资金渠道缴费
    private double balance_fee;             //账户余额缴费
    /**
     * Raw status code; the setter accepts any int, and it is only interpreted through
     * PaymentStatus.valueOf in the getter.
     */
    private int payment_status;             //缴费状态PaymentStatus
    private String order_id;                //订单id
    private String fail_reason;             //失败原因
    private String order_url;               // 订单详情的url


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

    public String getFail_reason() {
        return fail_reason;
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

    /**
     * Converts the stored int on every call, so the result depends on how PaymentStatus.valueOf
     * maps that code; the matching setter takes the int, not the enum.
     */
    public PaymentStatus getPayment_status() {
        return PaymentStatus.valueOf(payment_status);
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

    public String getTicket_date() {
        return ticket_date;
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
     * True only when ticket number, owner name and date each pass StringUtils.isNotBlank and the
     * fine is not zero; plate, engine and body numbers, phone and the other fees are not checked.
     * A fine of -0.0 fails because == treats it as equal to 0, while a negative fine such as -50.0
     * passes.
     */
    public boolean isValidate(){
        return StringUtils.isNotBlank(ticket_no)
                && StringUtils.isNotBlank(user_name)
                && StringUtils.isNotBlank(ticket_date)
                && (ticket_fine != 0);

    }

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

    public void setFail_reason(String fail_reason) {
        this.fail_reason = fail_reason;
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

    public void setPayment_status(int payment_status) {
        this.payment_status = payment_status;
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

    public void setTicket_date(String ticket_date) {
        this.ticket_date = ticket_date;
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

    /**
     * Compares all twenty fields; doubles go through Double.compare so NaN matches NaN and 0.0
     * does not match -0.0, keeping equals consistent with the bit-pattern hash, and a null string
     * matches only null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DirectPaymentTicketOrder that = (DirectPaymentTicketOrder) o;

        if (city_id != that.city_id) return false;
        if (Double.compare(that.origin_fee, origin_fee) != 0) return false;
        if (Double.compare(that.total_fee, total_fee) != 0) return false;
        if (Double.compare(that.ticket_fine, ticket_fine) != 0) return false;
        if (Double.compare(that.spot_ticket_fine, spot_ticket_fine) != 0) return false;
        if (Double.compare(that.service_fee, service_fee) != 0) return false;
        if (Double.compare(that.balance_fee, balance_fee) != 0) return false;
        if (Double.compare(that.payment_fee, payment_fee) != 0) return false;
        if (payment_status != that.payment_status) return false;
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
        if (ticket_date != null ? !ticket_date.equals(that.ticket_date) : that.ticket_date != null) return false;
        return fail_reason != null ? fail_reason.equals(that.fail_reason) : that.fail_reason == null;

    }

    /**
     * Combines the same twenty fields as equals in base 31, in a different order, which changes
     * the value but not the contract. Each double is reduced to an int by XORing the high and low
     * halves of its bit pattern, e.g. 0.0 contributes 0 and 1.0 contributes 1072693248;
     * payment_status is added as its raw int.
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        result = order_id != null ? order_id.hashCode() : 0;
        result = 31 * result + (order_url != null ? order_url.hashCode() : 0);
        result = 31 * result + (phone != null ? phone.hashCode() : 0);
        result = 31 * result + city_id;
        result = 31 * result + (ticket_no != null ? ticket_no.hashCode() : 0);
        result = 31 * result + (ticket_date != null ? ticket_date.hashCode() : 0);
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
        result = 31 * result + payment_status;
        result = 31 * result + (fail_reason != null ? fail_reason.hashCode() : 0);
        return result;
    }
}
