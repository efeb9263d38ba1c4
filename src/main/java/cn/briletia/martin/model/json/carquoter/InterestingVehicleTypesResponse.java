/*
 * Serializable page of similar vehicle types together with the page number and page size that
 * locate it; the list getter returns null when unset, unlike the fallbacks in CarQuoteLatestInfo.
 */
package cn.briletia.martin.model.json.carquoter;

import cn.briletia.martin.model.beans.life.quote.CarQuoteVehicleType;

import java.io.Serializable;
import java.util.List;

public class InterestingVehicleTypesResponse implements Serializable {

    private static final long serialVersionUID = 6516936398026185702L;
    /**
     * page and page_size are stored as received; nothing here ties them to the list length.
     */
    private int page;
    private int page_size;
    private List<CarQuoteVehicleType> similar_vehicle_types;

    public int getPage() {
        return page;
    }

    public int getPage_size() {
        return page_size;
    }

    public List<CarQuoteVehicleType> getSimilar_vehicle_types() {
        return similar_vehicle_types;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPage_size(int page_size) {
        this.page_size = page_size;
    }

    public void setSimilar_vehicle_types(List<CarQuoteVehicleType> similar_vehicle_types) {
        this.similar_vehicle_types = similar_vehicle_types;
    }

}
