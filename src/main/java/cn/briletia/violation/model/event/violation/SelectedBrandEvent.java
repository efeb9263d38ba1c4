package cn.briletia.violation.model.event.violation;

import cn.briletia.violation.model.beans.violation.vehicle.SelectedVehicleBrandInfo;

/**
 * Posted when a brand/model was chosen for a vehicle (null brand info when the choice was dropped).
 */
public class SelectedBrandEvent {

    private SelectedVehicleBrandInfo brandInfo;

    public SelectedBrandEvent(SelectedVehicleBrandInfo brandInfo) {
        this.brandInfo = brandInfo;
    }

    public SelectedVehicleBrandInfo getBrandInfo() {
        return brandInfo;
    }
}
