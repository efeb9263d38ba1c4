/*
 * Describes one oil grade: its name, several price figures, discount caps, device numbers and a
 * list of payment ads. Values arrive through setters and are read back through getters that return
 * the stored array and list themselves, so a caller that changes them changes this object. The
 * only setter with logic is setOil_station_payment_ads, which stamps each ad before it stores the
 * list.
 */
package cn.briletia.martin.model.json.oil;

import java.io.Serializable;
import java.util.ArrayList;

public class Gasoline implements Serializable {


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

    public ArrayList<OilStationPaymentAd> getOil_station_payment_ads() {
        return oil_station_payment_ads;
    }

    public double getStation_price() {
        return station_price;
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

    public void setMax_month_oil_discount_amount(
            double max_month_oil_discount_amount) {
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

    /**
     * Sets from_where to 1 on every ad in the given list, changing the caller's objects, and then
     * keeps that same list. A null list throws NullPointerException in the loop and leaves the old
     * list in place. A null element throws on its turn, after the earlier ads were already
     * stamped. An empty list is stored as is.
     */
    public void setOil_station_payment_ads(ArrayList<OilStationPaymentAd> oil_station_payment_ads) {
        for (OilStationPaymentAd oilStationPaymentAd : oil_station_payment_ads) {
            oilStationPaymentAd.setFrom_where(1);
        }
        this.oil_station_payment_ads = oil_station_payment_ads;
    }

    public void setStation_price(double station_price) {
        this.station_price = station_price;
    }

    public void setWeiche_price(double weiche_price) {
        this.weiche_price = weiche_price;
    }

    public void setWeiche_price_summary(String weiche_price_summary) {
        this.weiche_price_summary = weiche_price_summary;
    }

    /**
     * Fixed serialization id; keep it unchanged so instances written earlier can still be read.
     */
    private static final long serialVersionUID = -7397853859807125992L;
    private String oil_name;
    private ArrayList<OilStationPaymentAd> oil_station_payment_ads;
    private double normal_price;
    private double market_price;
    private double station_price;
    private double max_month_oil_discount_amount;
    private double max_oil_discount_amount;
    private String weiche_price_summary;
    private String[] device_nums;
    private double weiche_price;

}
