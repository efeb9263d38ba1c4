/*
 * Serializable garage listing: a total count, a max_id value and the vehicles, which are
 * CarQuoteVehicleModel from the beans package rather than this package's class. getVehicles never
 * returns null.
 */
package cn.briletia.martin.model.json.carquoter;

import cn.briletia.martin.model.beans.life.quote.CarQuoteVehicleModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuoteGarageResp implements Serializable {

    private static final long serialVersionUID = 121251511530703362L;
    /**
     * Not derived from vehicles.size(); the two are set independently.
     */
    private int count; // 车辆总数量
    private int max_id;
    private List<CarQuoteVehicleModel> vehicles;

    public int getCount() {
        return count;
    }

    public int getMax_id() {
        return max_id;
    }

    public List<CarQuoteVehicleModel> getVehicles() {
        return vehicles != null ? vehicles : new ArrayList<CarQuoteVehicleModel>();
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setMax_id(int max_id) {
        this.max_id = max_id;
    }

    public void setVehicles(List<CarQuoteVehicleModel> vehicles) {
        this.vehicles = vehicles;
    }

}
