/*
 * Holds a vehicle's insurance reminder data: company name, next insurance time, a push flag that
 * starts on, and a list of calendar ids. getCopy detaches the list so a copy can be edited on its
 * own, and equals and hashCode compare all four fields.
 */
package cn.briletia.martin.model.beans.violation.vehicle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VehicleInsuranceInfo implements Serializable {

    private static final long serialVersionUID = 872021556171525109L;

    private String insurance_company;
    private long next_insurance_time;
    /**
     * A new instance has push on, while next_insurance_time starts at 0 and the company and list
     * are null.
     */
    private boolean insurance_push = true;
    private List<String> calendar_ids;

    public boolean isInsurance_push() {
        return insurance_push;
    }

    public void setInsurance_push(boolean insurance_push) {
        this.insurance_push = insurance_push;
    }

    public String getInsurance_company() {
        return insurance_company;
    }

    public void setInsurance_company(String insurance_company) {
        this.insurance_company = insurance_company;
    }

    public long getNext_insurance_time() {
        return next_insurance_time;
    }

    public void setNext_insurance_time(long next_insurance_time) {
        this.next_insurance_time = next_insurance_time;
    }

    /**
     * Rebuilds a non-null calendar list as a new ArrayList; the company string is shared since
     * strings cannot change. A null list stays null, so the copy still equals the source.
     */
    public VehicleInsuranceInfo getCopy() {
        VehicleInsuranceInfo insuranceInfo = new VehicleInsuranceInfo();
        insuranceInfo.setInsurance_company(this.getInsurance_company());
        insuranceInfo.setNext_insurance_time(this.getNext_insurance_time());
        insuranceInfo.setInsurance_push(this.isInsurance_push());

        if (this.getCalendar_ids() != null) {
            List<String> calendarIds = new ArrayList<String>();
            calendarIds.addAll(this.getCalendar_ids());
            insuranceInfo.setCalendar_ids(calendarIds);
        }
        return insuranceInfo;
    }

    public List<String> getCalendar_ids() {
        return calendar_ids;
    }

    /**
     * Keeps the caller's list itself, so edits made to it afterwards change this object's equality
     * and hash.
     */
    public void setCalendar_ids(List<String> calendar_ids) {
        this.calendar_ids = calendar_ids;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;

        VehicleInsuranceInfo that = (VehicleInsuranceInfo) other;

        if (insurance_push != that.insurance_push) return false;
        if (next_insurance_time != that.next_insurance_time) return false;
        if (insurance_company != null ? !insurance_company.equals(that.insurance_company) : that.insurance_company != null)
            return false;
        return calendar_ids != null ? calendar_ids.equals(that.calendar_ids) : that.calendar_ids == null;

    }

    @Override
    public int hashCode() {
        int result = (insurance_push ? 1 : 0);
        result = 31 * result + (insurance_company != null ? insurance_company.hashCode() : 0);
        // XOR of the high and low halves of the time, as Long.hashCode does, keeping hashCode in
        // step with the == check in equals.
        result = 31 * result + (int) (next_insurance_time ^ (next_insurance_time >>> 32));
        result = 31 * result + (calendar_ids != null ? calendar_ids.hashCode() : 0);
        return result;
    }
}
