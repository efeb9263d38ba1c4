/*
 * Holds the models of one vehicle type grouped by year, plus similar vehicle types. The two list
 * getters never return null, whereas getVehicle_type can.
 */
package cn.briletia.martin.model.beans.life.quote;

import cn.briletia.martin.model.json.carquoter.CarQuoteVehicleModelYearGroup;
import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuoteModelsResp implements Serializable
{
	private static final long serialVersionUID = 8027565332974791843L;
	
	private CarQuoteVehicleType vehicle_type;
	
	private List<CarQuoteVehicleModelYearGroup> vehicle_model_year_groups;
	
	private List<CarQuoteVehicleType> similar_vehicle_types;
	
	@NonNull
	public List<CarQuoteVehicleType> getSimilar_vehicle_types()
	{
		// Both list getters build a new empty list per call when the field is null, so additions
		// to that list are not kept.
		return similar_vehicle_types == null ? new ArrayList<>() : similar_vehicle_types;
	}
	
	@NonNull
	public List<CarQuoteVehicleModelYearGroup> getVehicle_model_year_groups()
	{
		return vehicle_model_year_groups == null ? new ArrayList<CarQuoteVehicleModelYearGroup>() : vehicle_model_year_groups;
	}
	
	/**
	 * Unlike the lists there is no fallback here, so callers must handle a null vehicle type.
	 */
	public CarQuoteVehicleType getVehicle_type()
	{
		return vehicle_type;
	}
	
	public void setSimilar_vehicle_types(List<CarQuoteVehicleType> similar_vehicle_types)
	{
		this.similar_vehicle_types = similar_vehicle_types;
	}
	
	public void setVehicle_model_year_groups(List<CarQuoteVehicleModelYearGroup> vehicle_model_year_groups)
	{
		this.vehicle_model_year_groups = vehicle_model_year_groups;
	}
	
	public void setVehicle_type(CarQuoteVehicleType vehicle_type)
	{
		this.vehicle_type = vehicle_type;
	}
}
