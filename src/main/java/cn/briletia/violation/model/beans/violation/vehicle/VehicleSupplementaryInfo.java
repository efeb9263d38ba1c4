/*
 * Serializable value that holds per-vehicle settings: two push flags, a registration time, a
 * vehicle id, and nested insurance and inspection objects. equals and hashCode cover all six
 * fields, so two instances built from the same data compare equal.
 */
package cn.briletia.violation.model.beans.violation.vehicle;

import java.io.Serializable;

public class VehicleSupplementaryInfo implements Serializable {
    /**
     * Changing this number makes instances serialized under the old number fail to deserialize.
     */
    private static final long serialVersionUID = -3789577080227435678L;

    private boolean new_violation_push;
    private boolean tail_limit_push;
    private int registration_time;
    private int vehcle_id;
    private VehicleInsuranceInfo insurance_info;
    private VehicleInspectionInfo inspection_info;

    public VehicleInspectionInfo getInspection_info() {
        return inspection_info;
    }

    public VehicleInsuranceInfo getInsurance_info() {
        return insurance_info;
    }

    public int getRegistration_time() {
        return registration_time;
    }

    public int getVehcle_id() {
        return vehcle_id;
    }

    public boolean isNew_violation_push() {
        return new_violation_push;
    }

    public boolean isTail_limit_push() {
        return tail_limit_push;
    }

    public void setInspection_info(VehicleInspectionInfo inspection_info) {
        this.inspection_info = inspection_info;
    }

    public void setInsurance_info(VehicleInsuranceInfo insurance_info) {
        this.insurance_info = insurance_info;
    }

    public void setNew_violation_push(boolean new_violation_push) {
        this.new_violation_push = new_violation_push;
    }

    public void setRegistration_time(int registration_time) {
        this.registration_time = registration_time;
    }

    public void setTail_limit_push(boolean tail_limit_push) {
        this.tail_limit_push = tail_limit_push;
    }

    public void setVehcle_id(int vehcle_id) {
        this.vehcle_id = vehcle_id;
    }

    /**
     * The four primitives are compared first and the nested objects last, so mismatches are found
     * cheaply. A nested object that is null on both sides counts as equal. Non-null nested objects
     * are compared through their own equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VehicleSupplementaryInfo that = (VehicleSupplementaryInfo) o;

        if (vehcle_id != that.vehcle_id) return false;
        if (new_violation_push != that.new_violation_push) return false;
        if (tail_limit_push != that.tail_limit_push) return false;
        if (registration_time != that.registration_time) return false;
        if (insurance_info != null ? !insurance_info.equals(that.insurance_info) : that.insurance_info != null)
            return false;
        return inspection_info != null ? inspection_info.equals(that.inspection_info) : that.inspection_info == null;

    }

    /**
     * Uses the same six fields as equals, which keeps equal objects at equal hashes. The fields
     * are mixed in a different order from their declaration, but the order is fixed. Example: with
     * vehcle_id 7, both flags false, both nested objects null and registration_time 0, the steps
     * give 7, 217, 6727, 208537, 6464647 and then 200404057.
     */
    @Override
    public int hashCode() {
        int result = vehcle_id;
        result = 31 * result + (new_violation_push ? 1 : 0);
        result = 31 * result + (tail_limit_push ? 1 : 0);
        result = 31 * result + (insurance_info != null ? insurance_info.hashCode() : 0);
        result = 31 * result + (inspection_info != null ? inspection_info.hashCode() : 0);
        result = 31 * result + registration_time;
        return result;
    }
}
