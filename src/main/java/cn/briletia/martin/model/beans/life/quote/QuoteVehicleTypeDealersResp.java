package cn.briletia.martin.model.beans.life.quote;

import cn.briletia.martin.model.json.carquoter.CarQuoteDealer;

import java.io.Serializable;
import java.util.List;

/**
 * 车系及其经销商
 */
public class QuoteVehicleTypeDealersResp implements Serializable {
    private static final long serialVersionUID = 1L;

    private CarQuoteVehicleType vehicle_type;
    private List<CarQuoteDealer> dealers;

    public CarQuoteVehicleType getVehicle_type() {
        return vehicle_type;
    }

    public List<CarQuoteDealer> getDealers() {
        return dealers;
    }
}
