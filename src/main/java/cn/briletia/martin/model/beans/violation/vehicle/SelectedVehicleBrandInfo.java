/*
 * Records which brand, type and sub type are chosen for the vehicle whose id is stored. The
 * setters store the given objects without copying them, so later changes to a shared VehicleBrand
 * show up here. Equality and hashing rely on each part's own equals and hashCode.
 */
package cn.briletia.martin.model.beans.violation.vehicle;

import cn.briletia.violation.model.beans.violation.vehicle.VehicleType;
import java.io.Serializable;

public class SelectedVehicleBrandInfo implements Serializable {
    private static final long serialVersionUID = -3148663039609979306L;
    /**
     * Compared as a plain int; 0 is the default until setVehicleId is called.
     */
    private int vehicleId;

    private VehicleBrand vehicleBrand;

    private VehicleType vehicleType;

    private VehicleSubTypeList.VehicleSubType vehicleSubType;

    public int getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(int vehicleId) {
        this.vehicleId = vehicleId;
    }

    public VehicleBrand getVehicleBrand() {
        return vehicleBrand;
    }

    public void setVehicleBrand(VehicleBrand vehicleBrand) {
        this.vehicleBrand = vehicleBrand;
    }

    public VehicleType getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(VehicleType vehicleType) {
        this.vehicleType = vehicleType;
    }

    public VehicleSubTypeList.VehicleSubType getVehicleSubType() {
        return vehicleSubType;
    }

    public void setVehicleSubType(VehicleSubTypeList.VehicleSubType vehicleSubType) {
        this.vehicleSubType = vehicleSubType;
    }

    /**
     * Brands are compared with VehicleBrand.equals, which checks the sub-brand arrays element by
     * element, so two selections with brands of the same id but different sub brands are unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SelectedVehicleBrandInfo that = (SelectedVehicleBrandInfo) o;

        if (vehicleId != that.vehicleId) {
            return false;
        }
        if (vehicleBrand != null ? !vehicleBrand.equals(that.vehicleBrand) : that.vehicleBrand != null) {
            return false;
        }
        if (vehicleType != null ? !vehicleType.equals(that.vehicleType) : that.vehicleType != null) {
            return false;
        }
        return vehicleSubType != null ? vehicleSubType.equals(that.vehicleSubType) : that.vehicleSubType == null;
    }

    /**
     * Uses the same four fields as equals, and each null part adds 0, so equal selections hash
     * alike.
     */
    @Override
    public int hashCode() {
        int result = vehicleId;
        result = 31 * result + (vehicleBrand != null ? vehicleBrand.hashCode() : 0);
        result = 31 * result + (vehicleType != null ? vehicleType.hashCode() : 0);
        result = 31 * result + (vehicleSubType != null ? vehicleSubType.hashCode() : 0);
        return result;
    }
}
