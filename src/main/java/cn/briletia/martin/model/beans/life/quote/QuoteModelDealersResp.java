/*
 * Holds the result of a dealer lookup for one model: the vehicle model, similar vehicle types and
 * the dealers. Each getter substitutes an empty value when its field is missing.
 */
package cn.briletia.martin.model.beans.life.quote;

import cn.briletia.martin.model.json.carquoter.CarQuoteDealer;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuoteModelDealersResp implements Serializable
{
	private static final long serialVersionUID = 7748520714126963624L;

	private CarQuoteVehicleModel vehicle_model;
	private List<CarQuoteVehicleType> similar_vehicle_types;
	private List<CarQuoteDealer> dealers;

	public List<CarQuoteDealer> getDealers()
	{
		return dealers == null ? new ArrayList<CarQuoteDealer>() : dealers;
	}

	public List<CarQuoteVehicleType> getSimilar_vehicle_types()
	{
		return similar_vehicle_types == null ? new ArrayList<CarQuoteVehicleType>() : similar_vehicle_types;
	}

	public CarQuoteVehicleModel getVehicle_model()
	{
		// A missing model yields a fresh CarQuoteVehicleModel with default fields on each call, so
		// changes to it are lost and two calls return different objects.
		return vehicle_model == null ? new CarQuoteVehicleModel() : vehicle_model;
	}

	public void setDealers(List<CarQuoteDealer> dealers)
	{
		this.dealers = dealers;
	}

	public void setSimilar_vehicle_types(List<CarQuoteVehicleType> similar_vehicle_types)
	{
		this.similar_vehicle_types = similar_vehicle_types;
	}

	public void setVehicle_model(CarQuoteVehicleModel vehicle_model)
	{
		this.vehicle_model = vehicle_model;
	}
}
