/*
 * Serializable bean carrying the data for one ticket payment: the owner's name, the vehicle's
 * plate, engine and body numbers, phone, city id, an int ticket date, an original and a formatted
 * ticket number, seven fee amounts, a coupon id, the payment channel and a payment password. Every
 * field is read and written through a plain getter and setter with no checks or conversions.
 * equals and hashCode cover all nineteen instance fields, the password included.
 */
package cn.briletia.martin.model.beans.ticket;

import java.io.Serializable;

public class TicketModel implements Serializable {
	/**
	 * Java serialization checks this value when reading a stream, so changing it makes previously
	 * serialized TicketModel objects fail to deserialize.
	 */
	private static final long serialVersionUID = 5065882464951236904L;

	private String userName; // 车主姓名
	private String licensePlateNum; // 车牌号
	private String engineNum; // 发动机号
	private String bodyNum; // 车身号
	private String phone;
	private int cityID;
	/**
	 * No format is enforced here; an unset ticketDate reads as 0, the int default, and cannot be
	 * told apart from an explicit 0.
	 */
	private int ticketDate;
	/**
	 * Both ticket numbers are stored as given; nothing here derives the formatted one from the
	 * original, so a caller must set each.
	 */
	private String originTicketNo;
	private String formatTicketNo;
	private double originFee;
	private double totalFee;
	private double ticketFine;
	private double spotTicketFine;
	private double serviceFee;
	/**
	 * Like ticketDate, an unset couponId reads as 0 and cannot be told apart from an explicit 0.
	 */
	private int couponId;
	private double balanceFee;
	private double paymentFee;
	private String paymentChannel;
	/**
	 * Not transient, so it is written out with the rest of the object when serialized, and it
	 * takes part in equals and hashCode.
	 */
	private String paymentPassword;
	
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getLicensePlateNum() {
		return licensePlateNum;
	}
	public void setLicensePlateNum(String licensePlateNum) {
		this.licensePlateNum = licensePlateNum;
	}
	public String getEngineNum() {
		return engineNum;
	}
	public void setEngineNum(String engineNum) {
		this.engineNum = engineNum;
	}
	public String getBodyNum() {
		return bodyNum;
	}
	public void setBodyNum(String bodyNum) {
		this.bodyNum = bodyNum;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public int getCityID() {
		return cityID;
	}
	public void setCityID(int cityID) {
		this.cityID = cityID;
	}
	/**
	 * Static, so it returns the class constant rather than any per-object state.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	public int getTicketDate() {
		return ticketDate;
	}
	public void setTicketDate(int ticketDate) {
		this.ticketDate = ticketDate;
	}
	public String getOriginTicketNo() {
		return originTicketNo;
	}
	public void setOriginTicketNo(String originTicketNo) {
		this.originTicketNo = originTicketNo;
	}
	public String getFormatTicketNo() {
		return formatTicketNo;
	}
	public void setFormatTicketNo(String formatTicketNo) {
		this.formatTicketNo = formatTicketNo;
	}
	public double getOriginFee() {
		return originFee;
	}
	public void setOriginFee(double originFee) {
		this.originFee = originFee;
	}
	public double getTotalFee() {
		return totalFee;
	}
	public void setTotalFee(double totalFee) {
		this.totalFee = totalFee;
	}
	public double getTicketFine() {
		return ticketFine;
	}
	public void setTicketFine(double ticketFine) {
		this.ticketFine = ticketFine;
	}
	public double getSpotTicketFine() {
		return spotTicketFine;
	}
	public void setSpotTicketFine(double spotTicketFine) {
		this.spotTicketFine = spotTicketFine;
	}
	public double getServiceFee() {
		return serviceFee;
	}
	public void setServiceFee(double serviceFee) {
		this.serviceFee = serviceFee;
	}
	public int getCouponId() {
		return couponId;
	}
	public void setCouponId(int couponId) {
		this.couponId = couponId;
	}
	public double getBalanceFee() {
		return balanceFee;
	}
	public void setBalanceFee(double balanceFee) {
		this.balanceFee = balanceFee;
	}
	public double getPaymentFee() {
		return paymentFee;
	}
	public void setPaymentFee(double paymentFee) {
		this.paymentFee = paymentFee;
	}
	public String getPaymentChannel() {
		return paymentChannel;
	}
	public void setPaymentChannel(String paymentChannel) {
		this.paymentChannel = paymentChannel;
	}
	
	public String getPaymentPassword() {
		return paymentPassword;
	}
	public void setPaymentPassword(String paymentPassword) {
		this.paymentPassword = paymentPassword;
	}
	
	@Override
	public boolean equals(Object object) {
		if (this == object) return true;
		if (object == null || getClass() != object.getClass()) return false;

		TicketModel that = (TicketModel) object;

		// Ints and doubles are compared first and the strings last; for the doubles,
		// Double.compare makes NaN equal to NaN and 0.0 unequal to -0.0.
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
		// Null-safe string test: null matches only null, otherwise String.equals decides.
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
		// Two models that differ only in paymentPassword are therefore unequal.
		return paymentPassword != null ? paymentPassword.equals(that.paymentPassword) : that.paymentPassword == null;
	}
	@Override
	public int hashCode() {
		int result;
		long temp;
		// Folds all nineteen fields in declaration order with the 31 * result + fieldHash pattern,
		// so equal models hash alike; a field added to equals needs adding here too.
		result = userName != null ? userName.hashCode() : 0;
		result = 31 * result + (licensePlateNum != null ? licensePlateNum.hashCode() : 0);
		result = 31 * result + (engineNum != null ? engineNum.hashCode() : 0);
		result = 31 * result + (bodyNum != null ? bodyNum.hashCode() : 0);
		result = 31 * result + (phone != null ? phone.hashCode() : 0);
		result = 31 * result + cityID;
		result = 31 * result + ticketDate;
		result = 31 * result + (originTicketNo != null ? originTicketNo.hashCode() : 0);
		result = 31 * result + (formatTicketNo != null ? formatTicketNo.hashCode() : 0);
		// Each double contributes the XOR of the high and low halves of its 64-bit pattern, the
		// same value Double.hashCode gives.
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
		return result;
	}
}
