/*
 * Describes one fuel's price: its full and short names, the unit and the market retail price, read
 * and written through plain accessors.
 */
package cn.briletia.oil.model;

import java.io.Serializable;

public class OilPrice implements Serializable {
    private static final long serialVersionUID = -6920377422634279150L;

    private String full_oil_name; //全称。如：89#汽油
    private String oil_name; //精简的名称。如：89
    private String unit; //单位。如：元/L
    /**
     * A double that stays 0.0 until set, so an unset price cannot be told apart from a zero price.
     */
    private double market_price; //市场零售价

    public OilPrice() {
    }

    public String getFull_oil_name() {
        return full_oil_name;
    }

    public double getMarket_price() {
        return market_price;
    }

    public String getOil_name() {
        return oil_name;
    }

    public String getUnit() {
        return unit;
    }

    public void setFull_oil_name(String full_oil_name) {
        this.full_oil_name = full_oil_name;
    }

    public void setMarket_price(double market_price) {
        this.market_price = market_price;
    }

    public void setOil_name(String oil_name) {
        this.oil_name = oil_name;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
