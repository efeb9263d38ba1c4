/*
 * Groups vehicle models under a title; both accessors return and store the given objects directly,
 * so the model list is null until set and is shared with the caller.
 */
package cn.briletia.martin.model.beans.life.quote;

import java.io.Serializable;
import java.util.List;

public class CarQuoteVehicleModelGroup implements Serializable
{
	private static final long serialVersionUID = 1179513054024769955L;
	
	private String title;
	private List<CarQuoteVehicleModel> vehicle_models;
	
	public String getTitle()
	{
		return title;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	public List<CarQuoteVehicleModel> getVehicle_models()
	{
		return vehicle_models;
	}
	
	public void setVehicle_models(List<CarQuoteVehicleModel> vehicle_models)
	{
		this.vehicle_models = vehicle_models;
	}
}
