/*
 * Serializable wrapper for a list of CarQuoteVehicleType from the beans package; the getter
 * returns the field unchanged, so callers must handle null when the list was never set.
 */
package cn.briletia.martin.model.json.carquoter;

import cn.briletia.martin.model.beans.life.quote.CarQuoteVehicleType;

import java.io.Serializable;
import java.util.List;

public class CarQuoteVehicleTypesResp implements Serializable {

    private static final long serialVersionUID = 8926237927970093834L;
    private List<CarQuoteVehicleType> vehicle_types;

    public CarQuoteVehicleTypesResp() {
    }

    public List<CarQuoteVehicleType> getVehicle_types() {
        return vehicle_types;
    }

    public void setVehicle_types(List<CarQuoteVehicleType> vehicle_types) {
        this.vehicle_types = vehicle_types;
    }

}
