/*
 * Holds one prepaid fuel card offer read from JSON and builds display text from its two prices.
 * getName formats price, and getFormatDiscount formats the gap between price and weiche_price.
 * Each chooses zero or two decimals depending on whether the value is whole.
 */
package cn.briletia.martin.model.json.oil;

import cn.briletia.common.json.JSONBean;
import cn.briletia.martin.util.StringUtils2;

import java.io.Serializable;

public class OilPrepayCard implements Serializable, JSONBean {
    private static final long serialVersionUID = -5271035574229108970L;
    private int count;
    private int end_time;
    private int oil_prepay_card_id;
    private double price;
    private int start_time;
    private String tip;
    private double weiche_price;

    public int getCount() {
        return count;
    }

    public int getEnd_time() {
        return end_time;
    }

    /**
     * Returns null when weiche_price is not below price, so an equal or higher weiche_price yields
     * no discount text. Otherwise the difference is formatted with 0 decimals if whole, else 2.
     * For example, price 100 with weiche_price 95 gives 5.0 at precision 0, and weiche_price 97.5
     * gives 2.5 at precision 2.
     */
    public String getFormatDiscount() {
        if (weiche_price >= price)
            return null;
        double discout = price - weiche_price;
        int percision = 0;
        if (Math.abs(discout - Math.floor(discout)) > 0)
            percision = 2;
        return StringUtils2.formatDecimal(discout, percision);
    }

    /**
     * Formats price itself rather than any stored name: 100.0 is passed with precision 0, and 99.5
     * with precision 2.
     */
    public String getName() {
        double start = Math.floor(price);
        int percision = 0;
        if (Math.abs(price - start) > 0)
            percision = 2;
        return StringUtils2.formatDecimal(price, percision);
    }

    public int getOil_prepay_card_id() {
        return oil_prepay_card_id;
    }

    public double getPrice() {
        return price;
    }

    public int getStart_time() {
        return start_time;
    }

    public String getTip() {
        return tip;
    }

    public double getWeiche_price() {
        return weiche_price;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setEnd_time(int end_time) {
        this.end_time = end_time;
    }

    public void setOil_prepay_card_id(int oil_prepay_card_id) {
        this.oil_prepay_card_id = oil_prepay_card_id;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setStart_time(int start_time) {
        this.start_time = start_time;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setWeiche_price(double weiche_price) {
        this.weiche_price = weiche_price;
    }
}
