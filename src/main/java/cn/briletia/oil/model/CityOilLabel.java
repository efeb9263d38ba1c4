/*
 * Serializable holder for a city id, its oil names and an OilPriceList of prices.
 */
package cn.briletia.oil.model;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class CityOilLabel implements Serializable {
    /**
     * 城市油价标签名称
     */
    private static final long serialVersionUID = 1L;
    private int city_id;
    private String[] oil_names;
    private OilPriceList oil_prices;

    public int getCity_id() {
        return city_id;
    }

    /**
     * Returns a fixed-size list backed by the array: set writes through to it, add or remove throw
     * UnsupportedOperationException, and an unset array throws NullPointerException.
     */
    public List<String> getOil_names() {
        return Arrays.asList(oil_names);
    }

    public OilPriceList getOil_prices() {
        return oil_prices;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public void setOil_names(String[] oil_names) {
        this.oil_names = oil_names;
    }

    public void setOil_prices(OilPriceList oil_prices) {
        this.oil_prices = oil_prices;
    }

}
