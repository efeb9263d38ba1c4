/*
 * Serializable bucket pairing a year string with its model groups. The group element type is the
 * CarQuoteVehicleModelGroup imported from the beans package, not the same-named class in this
 * package, so lists of the two are not interchangeable.
 */
package cn.briletia.martin.model.json.carquoter;

import cn.briletia.martin.model.beans.life.quote.CarQuoteVehicleModelGroup;

import java.io.Serializable;
import java.util.List;

/**
 * 按年份分组的车型
 */
public class CarQuoteVehicleModelYearGroup implements Serializable {

    private static final long serialVersionUID = -7648642131281509737L;
    private List<CarQuoteVehicleModelGroup> vehicle_model_groups;
    private String year;

    public CarQuoteVehicleModelYearGroup() {
    }

    public List<CarQuoteVehicleModelGroup> getVehicle_model_groups() {
        return vehicle_model_groups;
    }

    public String getYear() {
        return year;
    }

    public void setVehicle_model_groups(List<CarQuoteVehicleModelGroup> vehicle_model_groups) {
        this.vehicle_model_groups = vehicle_model_groups;
    }

    public void setYear(String year) {
        this.year = year;
    }

}
