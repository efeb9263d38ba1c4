/*
 * Serializable bean of three boolean flags, one each for licence plate number, engine number and
 * body number, set and read through plain accessors. equals and hashCode both use all three flags,
 * so instances with the same flags are interchangeable as set members or map keys.
 */
package cn.briletia.martin.model.beans.ticket;

import java.io.Serializable;

public class CityNeedInformation implements Serializable {
	private static final long serialVersionUID = -7829108813062298180L;
	private boolean license_plate_num; // 车牌号
	private boolean engine_num; // 发动机号
	private boolean body_num; // 车身号
	
	public boolean isLicense_plate_num() {
		return license_plate_num;
	}
	public void setLicense_plate_num(boolean license_plate_num) {
		this.license_plate_num = license_plate_num;
	}
	public boolean isEngine_num() {
		return engine_num;
	}
	public void setEngine_num(boolean engine_num) {
		this.engine_num = engine_num;
	}
	public boolean isBody_num() {
		return body_num;
	}
	public void setBody_num(boolean body_num) {
		this.body_num = body_num;
	}
	@Override
	public boolean equals(Object object) {
		if (this == object) return true;
		if (object == null || getClass() != object.getClass()) return false;

		CityNeedInformation that = (CityNeedInformation) object;

		if (license_plate_num != that.license_plate_num) return false;
		if (engine_num != that.engine_num) return false;
		return body_num == that.body_num;
	}
	@Override
	public int hashCode() {
		// Each flag adds 0 or 1 in base 31; for example plate true, engine false, body true gives
		// (1*31+0)*31+1 = 962, and the eight possible combinations all hash differently.
		int result = (license_plate_num ? 1 : 0);
		result = 31 * result + (engine_num ? 1 : 0);
		result = 31 * result + (body_num ? 1 : 0);
		return result;
	}
}
