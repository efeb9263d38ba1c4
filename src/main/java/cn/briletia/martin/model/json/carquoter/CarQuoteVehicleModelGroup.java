/*
 * Serializable titled group of this package's CarQuoteVehicleModel entries; getVehicle_models
 * returns the stored list as is, so it is null when unset rather than empty.
 */
package cn.briletia.martin.model.json.carquoter;

import java.io.Serializable;
import java.util.List;

public class CarQuoteVehicleModelGroup implements Serializable {

    private static final long serialVersionUID = 1179513054024769955L;
    private String title;
    private List<CarQuoteVehicleModel> vehicle_models;

    public CarQuoteVehicleModelGroup() {

    }

    public String getTitle() {
        return title;
    }

    public List<CarQuoteVehicleModel> getVehicle_models() {
        return vehicle_models;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVehicle_models(List<CarQuoteVehicleModel> vehicle_models) {
        this.vehicle_models = vehicle_models;
    }

}
