/*
 * Serializable model of one ticket and its payment request: owner and vehicle details, city and
 * integer date, the ticket number in two forms, a fee breakdown, a coupon id, the split between
 * balance and a payment channel, a payment password, and how the ticket was entered. All fields
 * are plain mutable values with getters and setters, with no validation or derived values.
 * Equality and hashing cover all twenty instance fields.
 */
package cn.briletia.violation.model.beans.ticket;

import java.io.Serializable;

/**
 * 罚单模型
 */

public class TicketModel implements Serializable {
    private static final long serialVersionUID = 5065882464951236904L;

    /**
     * Named codes for enter_source; the setter does not restrict the field to these, and its
     * default of 0 matches neither.
     */
    public static final int ENTER_SOURCE_AUTO = 1;
    public static final int ENTER_SOURCE_MANUAL = 2;

    private String userName;
    private String licensePlateNum;
    private String engineNum;
    private String bodyNum;
    private String phone;

    private int cityID;

    /**
     * 20170101 类型的整型年月日
     */
    private int ticketDate;

    /**
     * 原罚单号
     */
    private String originTicketNo;

    /**
     * 格式化罚单号
     */
    private String formatTicketNo;

    /**
     * 罚款金额
     */
    private double originFee;

    /**
     * 总费用
     */
    private double totalFee;

    /**
     * 罚款
     */
    private double ticketFine;

    /**
     * 即时处罚费
     */
    private double spotTicketFine;

    /**
     * 服务费
     */
    private double serviceFee;

    /**
     * 使用的优惠券id
     */
    private int couponId;

    /**
     * 账户余额缴费
     */
    private double balanceFee;

    /**
     * 资金渠道缴费
     */
    private double paymentFee;

    /**
     * 支付渠道
     */
    private String paymentChannel;

    /**
     * 支付密码
     */
    private String paymentPassword;

    private int enter_source;

    public double getBalanceFee() {
        return balanceFee;
    }

    public String getBodyNum() {
        return bodyNum;
    }

    public int getCityID() {
        return cityID;
    }

    public int getCouponId() {
        return couponId;
    }

    public String getEngineNum() {
        return engineNum;
    }

    public int getEnter_source() {
        return enter_source;
    }

    public String getFormatTicketNo() {
        return formatTicketNo;
    }

    public String getLicensePlateNum() {
        return licensePlateNum;
    }

    public double getOriginFee() {
        return originFee;
    }

    public String getOriginTicketNo() {
        return originTicketNo;
    }

    public String getPaymentChannel() {
        return paymentChannel;
    }

    public double getPaymentFee() {
        return paymentFee;
    }

    /**
     * Returns the password as stored; the field is not transient, so it is also written out
     * whenever the object is serialized, and it takes part in equals and hashCode.
     */
    public String getPaymentPassword() {
        return paymentPassword;
    }

    public String getPhone() {
        return phone;
    }

    public double getServiceFee() {
        return serviceFee;
    }

    public double getSpotTicketFine() {
        return spotTicketFine;
    }

    /**
     * Returns the yyyymmdd int as stored; because the year leads, numeric order follows calendar
     * order, e.g. 20170131 < 20170201, but nothing checks that the digits form a real date, and 0
     * means never set.
     */
    public int getTicketDate() {
        return ticketDate;
    }

    public double getTicketFine() {
        return ticketFine;
    }

    public double getTotalFee() {
        return totalFee;
    }

    public String getUserName() {
        return userName;
    }

    public void setBalanceFee(double balanceFee) {
        this.balanceFee = balanceFee;
    }

    public void setBodyNum(String bodyNum) {
        this.bodyNum = bodyNum;
    }

    public void setCityID(int cityID) {
        this.cityID = cityID;
    }

    /**
     * couponId defaults to 0; setting it does not change any of the fee fields.
     */
    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public void setEngineNum(String engineNum) {
        this.engineNum = engineNum;
    }

    public void setEnter_source(int enter_source) {
        this.enter_source = enter_source;
    }

    /**
     * Kept separately from originTicketNo; this class never derives one from the other.
     */
    public void setFormatTicketNo(String formatTicketNo) {
        this.formatTicketNo = formatTicketNo;
    }

    public void setLicensePlateNum(String licensePlateNum) {
        this.licensePlateNum = licensePlateNum;
    }

    public void setOriginFee(double originFee) {
        this.originFee = originFee;
    }

    public void setOriginTicketNo(String originTicketNo) {
        this.originTicketNo = originTicketNo;
    }

    public void setPaymentChannel(String paymentChannel) {
        this.paymentChannel = paymentChannel;
    }

    public void setPaymentFee(double paymentFee) {
        this.paymentFee = paymentFee;
    }

    public void setPaymentPassword(String paymentPassword) {
        this.paymentPassword = paymentPassword;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setServiceFee(double serviceFee) {
        this.serviceFee = serviceFee;
    }

    public void setSpotTicketFine(double spotTicketFine) {
        this.spotTicketFine = spotTicketFine;
    }

    public void setTicketDate(int ticketDate) {
        this.ticketDate = ticketDate;
    }

    public void setTicketFine(double ticketFine) {
        this.ticketFine = ticketFine;
    }

    /**
     * Stored as given; totalFee is not recomputed from originFee, ticketFine, spotTicketFine or
     * serviceFee, nor checked against balanceFee plus paymentFee.
     */
    public void setTotalFee(double totalFee) {
        this.totalFee = totalFee;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Static accessor for the serialization version constant, so it is not a property of any
     * instance.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * Every one of the twenty instance fields must match, including paymentPassword and
     * enter_source; doubles use Double.compare, so NaN equals NaN and 0.0 differs from -0.0, in
     * line with the bit-based hash, and getClass keeps subclasses unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TicketModel that = (TicketModel) o;

        if (cityID != that.cityID) return false;
        if (ticketDate != that.ticketDate) return false;
        if (Double.compare(that.originFee, originFee) != 0) return false;
        if (Double.compare(that.totalFee, totalFee) != 0) return false;
        if (Double.compare(that.ticketFine, ticketFine) != 0) return false;
        if (Double.compare(that.spotTicketFine, spotTicketFine) != 0) return false;
        if (Double.compare(that.serviceFee, serviceFee) != 0) return false;
        if (couponId != that.couponId) return false;
        if (Double.compare(that.balanceFee, balanceFee) != 0) return false;
        if (Double.compare(that.paymentFee, paymentFee) != 0) return false;
        if (enter_source != that.enter_source) return false;
        if (userName != null ? !userName.equals(that.userName) : that.userName != null) return false;
        if (licensePlateNum != null ? !licensePlateNum.equals(that.licensePlateNum) : that.licensePlateNum != null)
            return false;
        if (engineNum != null ? !engineNum.equals(that.engineNum) : that.engineNum != null) return false;
        if (bodyNum != null ? !bodyNum.equals(that.bodyNum) : that.bodyNum != null) return false;
        if (phone != null ? !phone.equals(that.phone) : that.phone != null) return false;
        if (originTicketNo != null ? !originTicketNo.equals(that.originTicketNo) : that.originTicketNo != null)
            return false;
        if (formatTicketNo != null ? !formatTicketNo.equals(that.formatTicketNo) : that.formatTicketNo != null)
            return false;
        if (paymentChannel != null ? !paymentChannel.equals(that.paymentChannel) : that.paymentChannel != null)
            return false;
        return paymentPassword != null ? paymentPassword.equals(that.paymentPassword) : that.paymentPassword == null;

    }

    /**
     * Mixes the same twenty fields in base 31, folding each double to an int by XORing the halves
     * of its bit pattern; with every field at its default (nulls and zeros) each term is 0, so the
     * hash is 0. Because the fields are mutable, changing one after insertion into a HashMap or
     * HashSet moves the object's bucket.
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        result = userName != null ? userName.hashCode() : 0;
        result = 31 * result + (licensePlateNum != null ? licensePlateNum.hashCode() : 0);
        result = 31 * result + (engineNum != null ? engineNum.hashCode() : 0);
        result = 31 * result + (bodyNum != null ? bodyNum.hashCode() : 0);
        result = 31 * result + (phone != null ? phone.hashCode() : 0);
        result = 31 * result + cityID;
        result = 31 * result + ticketDate;
        result = 31 * result + (originTicketNo != null ? originTicketNo.hashCode() : 0);
        result = 31 * result + (formatTicketNo != null ? formatTicketNo.hashCode() : 0);
        temp = Double.doubleToLongBits(originFee);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(totalFee);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(ticketFine);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(spotTicketFine);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(serviceFee);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + couponId;
        temp = Double.doubleToLongBits(balanceFee);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(paymentFee);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (paymentChannel != null ? paymentChannel.hashCode() : 0);
        result = 31 * result + (paymentPassword != null ? paymentPassword.hashCode() : 0);
        result = 31 * result + enter_source;
        return result;
    }
}
