/*
 * Carries the vehicle-model choice for a quote: one selected vehicle_type, alternatives of the
 * same class, and year groups of the same model. Both list getters never return null, while
 * getVehicle_type does when unset.
 */
package cn.briletia.martin.model.json.carquoter;

import cn.briletia.martin.model.beans.life.quote.CarQuoteVehicleType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 车款列表信息
 */
public class QuoteModelsResp implements Serializable {
	private static final long serialVersionUID = 8027565332974791843L;
	
	private List<CarQuoteVehicleType> similar_vehicle_types;		// 可选的同级别的车款
	private List<CarQuoteVehicleModelYearGroup> vehicle_model_year_groups;	// 可选的同一车型的车款的年份
	private CarQuoteVehicleType vehicle_type;			// 选定的车款
	
	public List<CarQuoteVehicleType> getSimilar_vehicle_types() {
		// When the field is null a new empty list is built on every call and not stored, so items
		// added to it are lost; only the setter keeps a list.
		return similar_vehicle_types == null ? new ArrayList<CarQuoteVehicleType>() : similar_vehicle_types;
	}
	public List<CarQuoteVehicleModelYearGroup> getVehicle_model_year_groups() {
		return vehicle_model_year_groups == null ? new ArrayList<CarQuoteVehicleModelYearGroup>() : vehicle_model_year_groups;
	}
	public CarQuoteVehicleType getVehicle_type() {
		return vehicle_type;
	}
	public void setSimilar_vehicle_types(
			List<CarQuoteVehicleType> similar_vehicle_types) {
		this.similar_vehicle_types = similar_vehicle_types;
	}
	public void setVehicle_model_year_groups(
			List<CarQuoteVehicleModelYearGroup> vehicle_model_year_groups) {
		this.vehicle_model_year_groups = vehicle_model_year_groups;
	}
	public void setVehicle_type(CarQuoteVehicleType vehicle_type) {
		this.vehicle_type = vehicle_type;
	}
}
