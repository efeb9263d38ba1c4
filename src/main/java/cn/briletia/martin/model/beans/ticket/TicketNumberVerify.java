/*
 * Serializable bean bundling a ticket number with a city id and the vehicle's plate, engine and
 * body numbers, set and read through plain accessors. equals and hashCode cover all five fields,
 * so two instances match only when every value matches.
 */
package cn.briletia.martin.model.beans.ticket;

import java.io.Serializable;

public class TicketNumberVerify implements Serializable {
	private static final long serialVersionUID = 1202621371563538911L;
	private String ticketNo;
	private int cityId;
	private String licensePlateNum;
	private String engineNum;
	private String bodyNum;
	public String getTicketNo() {
		return ticketNo;
	}
	public void setTicketNo(String ticketNo) {
		this.ticketNo = ticketNo;
	}
	public int getCityId() {
		return cityId;
	}
	public void setCityId(int cityId) {
		this.cityId = cityId;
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
	
	@Override
	public boolean equals(Object object) {
		if (this == object) return true;
		if (object == null || getClass() != object.getClass()) return false;

		TicketNumberVerify verify = (TicketNumberVerify) object;

		// The int city id is checked first and each string after it null-safely, null matching
		// only null; the order only changes how soon a mismatch returns.
		if (cityId != verify.cityId) return false;
		if (ticketNo != null ? !ticketNo.equals(verify.ticketNo) : verify.ticketNo != null) return false;
		if (licensePlateNum != null ? !licensePlateNum.equals(verify.licensePlateNum) : verify.licensePlateNum != null)
			return false;
		if (engineNum != null ? !engineNum.equals(verify.engineNum) : verify.engineNum != null) return false;
		return bodyNum != null ? bodyNum.equals(verify.bodyNum) : verify.bodyNum == null;
	}
	@Override
	public int hashCode() {
		// Folds the fields in declaration order as result = 31 * result + fieldHash, with 0 for a
		// null string; for example cityId 5 with all four strings null gives 5 * 31 * 31 * 31 =
		// 148955.
		int result = ticketNo != null ? ticketNo.hashCode() : 0;
		result = 31 * result + cityId;
		result = 31 * result + (licensePlateNum != null ? licensePlateNum.hashCode() : 0);
		result = 31 * result + (engineNum != null ? engineNum.hashCode() : 0);
		result = 31 * result + (bodyNum != null ? bodyNum.hashCode() : 0);
		return result;
	}
}
