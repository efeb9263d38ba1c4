/*
 * Holds a list of vehicle types with a count and max_id. count is set on its own and is not
 * derived from the list, so it can differ from vehicle_types.size(); getVehicle_types returns null
 * when unset.
 */
package cn.briletia.martin.model.json.carquoter;

import cn.briletia.martin.model.beans.life.quote.CarQuoteVehicleType;

import java.io.Serializable;
import java.util.List;

/**
 * 车款列表信息
 */
public class VehicleTypesResponse implements Serializable {
	private static final long serialVersionUID = -5187085635098478959L;

	private int count;
	private int max_id;
	private List<CarQuoteVehicleType> vehicle_types;

	public int getCount() {
		return count;
	}

	public int getMax_id() {
		return max_id;
	}

	public List<CarQuoteVehicleType> getVehicle_types() {
		return vehicle_types;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setMax_id(int max_id) {
		this.max_id = max_id;
	}

	public void setVehicle_types(List<CarQuoteVehicleType> vehicle_types) {
		this.vehicle_types = vehicle_types;
	}
	
}
