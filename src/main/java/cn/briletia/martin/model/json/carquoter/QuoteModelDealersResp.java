/*
 * Serializable response bundling the dealers quoting one vehicle model, similar vehicle types and
 * the model itself. Every getter replaces null with a new empty value, so callers need no null
 * checks.
 */
package cn.briletia.martin.model.json.carquoter;

import cn.briletia.martin.model.beans.life.quote.CarQuoteVehicleType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuoteModelDealersResp implements Serializable {

    private static final long serialVersionUID = 7748520714126963624L;
    private List<CarQuoteDealer> dealers;
    private List<CarQuoteVehicleType> similar_vehicle_types;
    private CarQuoteVehicleModel vehicle_model;

    public List<CarQuoteDealer> getDealers() {
        return dealers == null ? new ArrayList<CarQuoteDealer>() : dealers;
    }

    public List<CarQuoteVehicleType> getSimilar_vehicle_types() {
        return similar_vehicle_types == null ? new ArrayList<CarQuoteVehicleType>() : similar_vehicle_types;
    }

    /**
     * The fallback is this package's CarQuoteVehicleModel with all fields at defaults, so its id
     * is 0 and its name null; it is rebuilt on every call and not stored.
     */
    public CarQuoteVehicleModel getVehicle_model() {
        return vehicle_model == null ? new CarQuoteVehicleModel() : vehicle_model;
    }

    public void setDealers(List<CarQuoteDealer> dealers) {
        this.dealers = dealers;
    }

    public void setSimilar_vehicle_types(List<CarQuoteVehicleType> similar_vehicle_types) {
        this.similar_vehicle_types = similar_vehicle_types;
    }

    public void setVehicle_model(CarQuoteVehicleModel vehicle_model) {
        this.vehicle_model = vehicle_model;
    }

}
