/*
 * Wraps the list of vehicle types from a response; getVehicle_types returns the stored list
 * itself, which is null until setVehicle_types is called.
 */
package cn.briletia.martin.model.beans.life.quote;

import java.io.Serializable;
import java.util.List;

public class CarQuoteVehicleTypesResp implements Serializable
{
    private static final long serialVersionUID = 8926237927970093834L;
    private List<CarQuoteVehicleType> vehicle_types;

    public List<CarQuoteVehicleType> getVehicle_types()
    {
        return vehicle_types;
    }

    public void setVehicle_types(List<CarQuoteVehicleType> vehicle_types)
    {
        this.vehicle_types = vehicle_types;
    }
}
