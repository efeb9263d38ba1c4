/*
 * Describes one fuel grade offered at a station, with several price figures, discount caps, the
 * device numbers it applies to and a unit. Its type is stored as a raw int but exposed as the
 * nested OilType enum, which maps 0 to PETROL and 1 to GAS. Any other stored number is read back
 * as PETROL. fullOilName adds the unit only for GAS grades.
 */
package cn.briletia.oil.model;

import java.io.Serializable;

public class Gasoline implements Serializable {

    private static final long serialVersionUID = -7397853859807125992L;
    /**
     * Kept as an int to match the setter, and converted to OilType on each getOil_type call.
     */
    private int oil_type;
    private String oil_name;
    private double station_price;
    private double market_price;
    private double weiche_price;
    private String weiche_price_summary;
    private double max_oil_discount_amount;
    private double max_month_oil_discount_amount;
    private String[] device_nums;
    private String unit;
    private double normal_price;

    /**
     * Compares the raw int with GAS's value, so only a stored 1 gets the unit suffix. With
     * oil_name "A" and unit "B", a type of 1 yields "A(B)", while 0 or any other number yields
     * "A".
     */
    public String fullOilName() {
        return oil_type == OilType.GAS.getValue() ? oil_name + "(" + unit + ")" : oil_name;
    }

    public String[] getDevice_nums() {
        return device_nums;
    }

    public double getMarket_price() {
        return market_price;
    }

    public double getMax_month_oil_discount_amount() {
        return max_month_oil_discount_amount;
    }

    public double getMax_oil_discount_amount() {
        return max_oil_discount_amount;
    }

    public double getNormal_price() {
        return normal_price;
    }

    public String getOil_name() {
        return oil_name;
    }

    /**
     * Never returns null: unknown numbers fall back to PETROL in OilType.valueOf.
     */
    public OilType getOil_type() {
        return OilType.valueOf(oil_type);
    }

    public double getStation_price() {
        return station_price;
    }

    public String getUnit() {
        return unit;
    }

    public double getWeiche_price() {
        return weiche_price;
    }

    public String getWeiche_price_summary() {
        return weiche_price_summary;
    }

    public void setDevice_nums(String[] device_nums) {
        this.device_nums = device_nums;
    }

    public void setMarket_price(double market_price) {
        this.market_price = market_price;
    }

    public void setMax_month_oil_discount_amount(double max_month_oil_discount_amount) {
        this.max_month_oil_discount_amount = max_month_oil_discount_amount;
    }

    public void setMax_oil_discount_amount(double max_oil_discount_amount) {
        this.max_oil_discount_amount = max_oil_discount_amount;
    }

    public void setNormal_price(double normal_price) {
        this.normal_price = normal_price;
    }

    public void setOil_name(String oil_name) {
        this.oil_name = oil_name;
    }

    public void setOil_type(int oil_type) {
        this.oil_type = oil_type;
    }

    public void setStation_price(double station_price) {
        this.station_price = station_price;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setWeiche_price(double weiche_price) {
        this.weiche_price = weiche_price;
    }

    public void setWeiche_price_summary(String weiche_price_summary) {
        this.weiche_price_summary = weiche_price_summary;
    }

    /**
     * Each constant carries the int used for the stored oil_type field.
     */
    public enum OilType {
        PETROL(0),
        GAS(1);

        private int value;

        OilType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Overloads the compiler-generated valueOf(String) with an int lookup; the switch cases
         * must stay in step with the constructor values above.
         */
        public static OilType valueOf(int oilType) {
            switch (oilType) {
                case 0:
                    return OilType.PETROL;
                case 1:
                    return OilType.GAS;
                default:
                    break;
            }
            // Reached for any number other than 0 or 1; for example, 7 resolves to PETROL.
            return OilType.PETROL;
        }
    }

}
