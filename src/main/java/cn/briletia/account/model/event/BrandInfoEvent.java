/*
 * Event carrying one selected vehicle brand info, fixed at construction and read through
 * getBrandInfo; there is no setter.
 */
package cn.briletia.account.model.event;

import cn.briletia.violation.model.beans.violation.vehicle.SelectedVehicleBrandInfo;

public class BrandInfoEvent {
	private SelectedVehicleBrandInfo brandInfo;
	
	public BrandInfoEvent(SelectedVehicleBrandInfo brandInfo) {
		this.brandInfo = brandInfo;
	}

	public SelectedVehicleBrandInfo getBrandInfo() {
		return brandInfo;
	}
}
