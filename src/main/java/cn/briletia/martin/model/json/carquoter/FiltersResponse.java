/*
 * Serializable set of filter choices: country names as strings, price intervals and vehicle
 * levels. Only the last two supply labels through name(), and all getters return the stored lists
 * without a null fallback.
 */
package cn.briletia.martin.model.json.carquoter;

import java.io.Serializable;
import java.util.List;

public class FiltersResponse implements Serializable {

    private static final long serialVersionUID = -6058036510556845826L;

    private List<String> countries; // 车系国别

    /**
     * Negative bounds in these intervals mean no limit, as CarQuotePriceInterval.toString shows.
     */
    private List<CarQuotePriceInterval> intervals; // 车型价格

    private List<CarQuoteVehicleLevel> levels; // 车型级别

    public List<String> getCountries() {
        return countries;
    }

    public List<CarQuotePriceInterval> getIntervals() {
        return intervals;
    }

    public List<CarQuoteVehicleLevel> getLevels() {
        return levels;
    }

    public void setCountries(List<String> countries) {
        this.countries = countries;
    }

    public void setIntervals(List<CarQuotePriceInterval> intervals) {
        this.intervals = intervals;
    }

    public void setLevels(List<CarQuoteVehicleLevel> levels) {
        this.levels = levels;
    }
}
