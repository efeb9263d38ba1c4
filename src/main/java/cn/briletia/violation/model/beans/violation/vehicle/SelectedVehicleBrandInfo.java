/*
 * Captures a vehicle's id together with its chosen brand, type and sub type as one serializable
 * value. It is built from a Vehicle through the static factory or assembled with setters. Equality
 * and hashing use all four fields.
 */
package cn.briletia.violation.model.beans.violation.vehicle;

import java.io.Serializable;

public class SelectedVehicleBrandInfo implements Serializable{
    private static final long serialVersionUID = -3148663039609979306L;

    private int vehicleId; // 车辆ID
    private VehicleBrand vehicleBrand;// 车辆品牌
    private VehicleSubTypeList.VehicleSubType vehicleSubType;
    private VehicleType vehicleType;//车辆类型

    /**
     * Reads the four values straight off the given vehicle, so vehicle must not be null or a
     * NullPointerException is thrown. The brand, type and sub type objects are stored as returned
     * by the vehicle's getters, not rebuilt here.
     */
    public static SelectedVehicleBrandInfo getInfoFromVehicle(Vehicle vehicle){
        SelectedVehicleBrandInfo info = new SelectedVehicleBrandInfo();
        info.setVehicleId(vehicle.getVehicle_id());
        info.setVehicleBrand(vehicle.getVehicle_brand());
        info.setVehicleType(vehicle.getVehicle_type());
        info.setVehicleSubType(vehicle.getVehicle_sub_type());
        return info;
    }

    /**
     * Compares the int id first, then brand, type and sub type with null-safe checks where two
     * nulls match; those three rely on their own equals methods.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SelectedVehicleBrandInfo that = (SelectedVehicleBrandInfo) o;

        if (vehicleId != that.vehicleId) return false;
        if (vehicleBrand != null ? !vehicleBrand.equals(that.vehicleBrand) : that.vehicleBrand != null)
            return false;
        if (vehicleType != null ? !vehicleType.equals(that.vehicleType) : that.vehicleType != null)
            return false;
        return vehicleSubType != null ? vehicleSubType.equals(that.vehicleSubType) : that.vehicleSubType == null;

    }

    public VehicleBrand getVehicleBrand() {
        return vehicleBrand;
    }

    public int getVehicleId() {
        return vehicleId;
    }

    public VehicleSubTypeList.VehicleSubType getVehicleSubType() {
        return vehicleSubType;
    }

    public VehicleType getVehicleType() {
        return vehicleType;
    }

    /**
     * Uses the same four fields as equals, with the 31 multiplier and 0 for null; id 3 with all
     * three objects null gives 3*31*31*31 = 89373.
     */
    @Override
    public int hashCode() {
        int result = vehicleId;
        result = 31 * result + (vehicleBrand != null ? vehicleBrand.hashCode() : 0);
        result = 31 * result + (vehicleType != null ? vehicleType.hashCode() : 0);
        result = 31 * result + (vehicleSubType != null ? vehicleSubType.hashCode() : 0);
        return result;
    }

    public void setVehicleBrand(VehicleBrand vehicleBrand) {
        this.vehicleBrand = vehicleBrand;
    }

    public void setVehicleId(int vehicleId) {
        this.vehicleId = vehicleId;
    }

    public void setVehicleSubType(VehicleSubTypeList.VehicleSubType vehicleSubType) {
        this.vehicleSubType = vehicleSubType;
    }

    public void setVehicleType(VehicleType vehicleType) {
        this.vehicleType = vehicleType;
    }
}
