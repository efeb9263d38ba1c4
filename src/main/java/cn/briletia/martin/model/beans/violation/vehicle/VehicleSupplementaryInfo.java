/*
 * Groups the extra settings of one vehicle: its id, two push flags, an int registration time and
 * the nested insurance and inspection info objects. equals compares the nested objects through
 * their own equals, so two records match only when every insurance and inspection field matches
 * too. hashCode folds in their hashes the same way.
 */
package cn.briletia.martin.model.beans.violation.vehicle;

import java.io.Serializable;

public class VehicleSupplementaryInfo implements Serializable {

    private static final long serialVersionUID = -3789577080227435678L;

    private int vehcle_id;
    private boolean new_violation_push;
    private boolean tail_limit_push;
    private int registration_time;
    /**
     * The setter and getter pass the nested object by reference, so edits made to it after setting
     * change this record's equality and hash; use the nested getCopy to keep a separate snapshot.
     */
    private VehicleInsuranceInfo insurance_info;
    private VehicleInspectionInfo inspection_info;

    public int getVehcle_id() {
        return vehcle_id;
    }

    public void setVehcle_id(int vehcle_id) {
        this.vehcle_id = vehcle_id;
    }

    public boolean isNew_violation_push() {
        return new_violation_push;
    }

    public void setNew_violation_push(boolean new_violation_push) {
        this.new_violation_push = new_violation_push;
    }

    public boolean isTail_limit_push() {
        return tail_limit_push;
    }

    public void setTail_limit_push(boolean tail_limit_push) {
        this.tail_limit_push = tail_limit_push;
    }

    public int getRegistration_time() {
        return registration_time;
    }

    public void setRegistration_time(int registration_time) {
        this.registration_time = registration_time;
    }

    public VehicleInsuranceInfo getInsurance_info() {
        return insurance_info;
    }

    public void setInsurance_info(VehicleInsuranceInfo insurance_info) {
        this.insurance_info = insurance_info;
    }

    public VehicleInspectionInfo getInspection_info() {
        return inspection_info;
    }

    public void setInspection_info(VehicleInspectionInfo inspection_info) {
        this.inspection_info = inspection_info;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;

        VehicleSupplementaryInfo that = (VehicleSupplementaryInfo) other;

        if (vehcle_id != that.vehcle_id) return false;
        if (new_violation_push != that.new_violation_push) return false;
        if (tail_limit_push != that.tail_limit_push) return false;
        if (registration_time != that.registration_time) return false;
        // Two null nested objects count as equal, while a null and a non-null one do not.
        if (insurance_info != null ? !insurance_info.equals(that.insurance_info) : that.insurance_info != null)
            return false;
        return inspection_info != null ? inspection_info.equals(that.inspection_info) : that.inspection_info == null;

    }

    @Override
    public int hashCode() {
        int result = vehcle_id;
        result = 31 * result + (new_violation_push ? 1 : 0);
        result = 31 * result + (tail_limit_push ? 1 : 0);
        result = 31 * result + (insurance_info != null ? insurance_info.hashCode() : 0);
        result = 31 * result + (inspection_info != null ? inspection_info.hashCode() : 0);
        // The terms come in a different order than in equals, which does not matter as long as
        // both cover the same six fields.
        result = 31 * result + registration_time;
        return result;
    }
}
