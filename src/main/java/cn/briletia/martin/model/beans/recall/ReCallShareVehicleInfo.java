/*
 * Bundles three vehicle classifications (a type, a brand and a sub-type) and serves as an element
 * of the vehicle_types list in ReCallDetail. Equality and hashing go through the equals and
 * hashCode of those three types. Whether two instances match therefore depends on how each of
 * those types defines equality.
 */
package cn.briletia.martin.model.beans.recall;

import cn.briletia.martin.model.beans.violation.vehicle.VehicleBrand;
import cn.briletia.martin.model.beans.violation.vehicle.VehicleSubTypeList;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleType;

import java.io.Serializable;

public class ReCallShareVehicleInfo implements Serializable {
    private static final long serialVersionUID = -4111051087260238285L;
    /**
     * VehicleType comes from the cn.briletia.violation package, while the brand and sub-type come
     * from cn.briletia.martin.
     */
    private VehicleType vehicle_type;
    private VehicleBrand vehicle_brand;
    /**
     * The sub-type is the nested VehicleSubType class of VehicleSubTypeList, not the list itself.
     */
    private VehicleSubTypeList.VehicleSubType vehicle_sub_type;

    public VehicleType getVehicle_type() {
        return vehicle_type;
    }

    public void setVehicle_type(VehicleType vehicle_type) {
        this.vehicle_type = vehicle_type;
    }

    public VehicleBrand getVehicle_brand() {
        return vehicle_brand;
    }

    public void setVehicle_brand(VehicleBrand vehicle_brand) {
        this.vehicle_brand = vehicle_brand;
    }

    public VehicleSubTypeList.VehicleSubType getVehicle_sub_type() {
        return vehicle_sub_type;
    }

    public void setVehicle_sub_type(VehicleSubTypeList.VehicleSubType vehicle_sub_type) {
        this.vehicle_sub_type = vehicle_sub_type;
    }

    /**
     * Fields are compared in declaration order, and a null matches only null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ReCallShareVehicleInfo that = (ReCallShareVehicleInfo) o;

        if (vehicle_type != null ? !vehicle_type.equals(that.vehicle_type) : that.vehicle_type != null)
            return false;
        if (vehicle_brand != null ? !vehicle_brand.equals(that.vehicle_brand) : that.vehicle_brand != null)
            return false;
        return vehicle_sub_type != null ? vehicle_sub_type.equals(that.vehicle_sub_type) : that.vehicle_sub_type == null;

    }

    /**
     * A null field adds 0 at its step, so an instance with no fields set hashes to 0.
     */
    @Override
    public int hashCode() {
        int result = vehicle_type != null ? vehicle_type.hashCode() : 0;
        result = 31 * result + (vehicle_brand != null ? vehicle_brand.hashCode() : 0);
        result = 31 * result + (vehicle_sub_type != null ? vehicle_sub_type.hashCode() : 0);
        return result;
    }
}
