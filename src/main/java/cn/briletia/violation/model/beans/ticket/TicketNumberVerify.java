/*
 * Serializable holder for the five values checked together for a ticket number: the ticket number,
 * an int city id, and the plate, engine and body numbers. Fields are read and written through
 * plain accessors. equals and hashCode both cover all five fields, so two instances match only
 * when every field matches, with null matching only null.
 */
package cn.briletia.violation.model.beans.ticket;

import java.io.Serializable;

/**
 * 罚单编号验证
 */
public class TicketNumberVerify implements Serializable {
	private static final long serialVersionUID = 1202621371563538911L;

	private String ticketNo;
	private int cityId;
	private String licensePlateNum;
	private String engineNum;
	private String bodyNum;

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		TicketNumberVerify that = (TicketNumberVerify) o;

		// The int city id is compared first. Each string field then matches only if both sides are
		// null or both hold equal text.
		if (cityId != that.cityId)
			return false;
		if (ticketNo != null ? !ticketNo.equals(that.ticketNo) : that.ticketNo != null)
			return false;
		if (licensePlateNum != null ? !licensePlateNum.equals(that.licensePlateNum) : that.licensePlateNum != null)
			return false;
		if (engineNum != null ? !engineNum.equals(that.engineNum) : that.engineNum != null)
			return false;
		return bodyNum != null ? bodyNum.equals(that.bodyNum) : that.bodyNum == null;

	}

	@Override
	public int hashCode() {
		// A null string adds 0. Each step multiplies the running result by 31 and adds the next
		// field, so the order of fields changes the hash. For example, a null ticket number with
		// city id 5 gives 0 * 31 + 5 = 5 before the plate number is folded in.
		int result = ticketNo != null ? ticketNo.hashCode() : 0;
		result = 31 * result + cityId;
		result = 31 * result + (licensePlateNum != null ? licensePlateNum.hashCode() : 0);
		result = 31 * result + (engineNum != null ? engineNum.hashCode() : 0);
		result = 31 * result + (bodyNum != null ? bodyNum.hashCode() : 0);
		return result;
	}

	public String getBodyNum() {
		return bodyNum;
	}

	public int getCityId() {
		return cityId;
	}

	public String getEngineNum() {
		return engineNum;
	}

	public String getLicensePlateNum() {
		return licensePlateNum;
	}

	public String getTicketNo() {
		return ticketNo;
	}

	/**
	 * Setters store the value with no checks. Changing a field changes hashCode, so an instance
	 * held in a hash-based set or used as a map key must not be changed.
	 */
	public void setBodyNum(String bodyNum) {
		this.bodyNum = bodyNum;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public void setEngineNum(String engineNum) {
		this.engineNum = engineNum;
	}

	public void setLicensePlateNum(String licensePlateNum) {
		this.licensePlateNum = licensePlateNum;
	}

	public void setTicketNo(String ticketNo) {
		this.ticketNo = ticketNo;
	}
}
