/*
 * Serializable bean for a vehicle's insurance reminder: the next insurance time, company name,
 * reminder calendar ids and a push flag that starts true. getCopy gives a copy with its own
 * calendar id list. equals and hashCode cover all four instance fields, so changes made to a copy
 * make it compare unequal to the source.
 */
package cn.briletia.violation.model.beans.violation.vehicle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 车辆保险信息
 */

public class VehicleInsuranceInfo implements Serializable {

	/**
	 * 下次保险日期
	 */
	private long next_insurance_time;
	/**
	 * 保险公司
	 */
	private String insurance_company;
	/**
	 * 车辆日历提醒
	 */
	private List<String> calendar_ids;
	/**
	 * 是否开启下次保险提醒
	 */
	private boolean insurance_push = true;
	private static final long serialVersionUID = 872021556171525109L;

	public List<String> getCalendar_ids() {
		return calendar_ids;
	}

	/**
	 * A null calendar_ids stays null on the copy; otherwise the copy gets a new ArrayList with the
	 * same elements in the same order, so list edits on one object do not show in the other.
	 */
	public VehicleInsuranceInfo getCopy() {
		VehicleInsuranceInfo vehicleInsuranceInfo = new VehicleInsuranceInfo();
		vehicleInsuranceInfo.setInsurance_company(getInsurance_company());
		vehicleInsuranceInfo.setNext_insurance_time(getNext_insurance_time());
		vehicleInsuranceInfo.setInsurance_push(isInsurance_push());
		if (getCalendar_ids() != null) {
			List<String> ids = new ArrayList<>();
			ids.addAll(getCalendar_ids());
			vehicleInsuranceInfo.setCalendar_ids(ids);
		}
		return vehicleInsuranceInfo;
	}

	public String getInsurance_company() {
		return insurance_company;
	}

	public long getNext_insurance_time() {
		return next_insurance_time;
	}

	public boolean isInsurance_push() {
		return insurance_push;
	}

	public void setCalendar_ids(List<String> calendar_ids) {
		this.calendar_ids = calendar_ids;
	}

	public void setInsurance_company(String insurance_company) {
		this.insurance_company = insurance_company;
	}

	public void setInsurance_push(boolean insurance_push) {
		this.insurance_push = insurance_push;
	}

	public void setNext_insurance_time(long next_insurance_time) {
		this.next_insurance_time = next_insurance_time;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		VehicleInsuranceInfo that = (VehicleInsuranceInfo) o;

		if (insurance_push != that.insurance_push) return false;
		if (next_insurance_time != that.next_insurance_time) return false;
		// Null-safe: two null companies match, but null against non-null does not. The list check
		// below follows the same rule and compares elements in order.
		if (insurance_company != null ? !insurance_company.equals(that.insurance_company) : that.insurance_company != null)
			return false;
		return calendar_ids != null ? calendar_ids.equals(that.calendar_ids) : that.calendar_ids == null;

	}

	@Override
	public int hashCode() {
		// Mixes the fields in a different order from equals, which does not matter since only the
		// set of fields used must agree.
		int result = (insurance_push ? 1 : 0);
		result = 31 * result + (insurance_company != null ? insurance_company.hashCode() : 0);
		result = 31 * result + (int) (next_insurance_time ^ (next_insurance_time >>> 32));
		result = 31 * result + (calendar_ids != null ? calendar_ids.hashCode() : 0);
		return result;
	}
}
