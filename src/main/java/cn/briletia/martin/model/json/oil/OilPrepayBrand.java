/*
 * Describes one prepay card brand with an availability flag, a payment summary and its list of
 * prepay cards.
 */
package cn.briletia.martin.model.json.oil;

import java.io.Serializable;
import java.util.ArrayList;

public class OilPrepayBrand implements Serializable {
    /**
     * Brand string values that callers can match against getBrand(); the class itself never
     * compares brand with them.
     */
    public static final String SINOPEC = "sinopec";
    public static final String PETRO_CHINA = "petro_china";

    private String brand;
    private boolean available;
    private String payment_summary;
    /**
     * The setter keeps the caller's list itself, so later edits to that list are visible here.
     */
    private ArrayList<OilPrepayCard> oil_prepay_cards;

    public String getBrand() {
        return brand;
    }

    public ArrayList<OilPrepayCard> getOil_prepay_cards() {
        return oil_prepay_cards;
    }

    public String getPayment_summary() {
        return payment_summary;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setOil_prepay_cards(ArrayList<OilPrepayCard> oil_prepay_cards) {
        this.oil_prepay_cards = oil_prepay_cards;
    }

    public void setPayment_summary(String payment_summary) {
        this.payment_summary = payment_summary;
    }
}
