/*
 * Serializable record of one dealer's offer: contact data, business mode, sales range, vendor
 * price, price cut, a reference price kept as text, and a map position. It has plain accessors
 * only, and QuoteModelDealersResp holds a list of these.
 */
package cn.briletia.martin.model.json.carquoter;

import java.io.Serializable;

public class CarQuoteDealer implements Serializable {

    private static final long serialVersionUID = 4646530588456619004L;

    private String address;
    private int dealer_id;
    private String mode; // 经营模式
    private String name;
    private String phone;
    /**
     * Numeric like vendor_price, whereas reference_price is a String and cannot be compared
     * without parsing.
     */
    private double price_reduction; // 降价
    private String sale_range;  // 销售范围
    private double vendor_price;
    private String reference_price; // 指导价，按车型报价时

    public String getReference_price() {
        return reference_price;
    }

    public String getAddress() {
        return address;
    }

    public int getDealer_id() {
        return dealer_id;
    }

    public String getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public double getPrice_reduction() {
        return price_reduction;
    }

    public String getSale_range() {
        return sale_range;
    }

    public double getVendor_price() {
        return vendor_price;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDealer_id(int dealer_id) {
        this.dealer_id = dealer_id;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPrice_reduction(double price_reduction) {
        this.price_reduction = price_reduction;
    }

    public void setSale_range(String sale_range) {
        this.sale_range = sale_range;
    }

    public void setVendor_price(double vendor_price) {
        this.vendor_price = vendor_price;
    }

    // 经销商位置，按距离排序用
    private double latitude;
    /**
     * latitude and longitude have getters but no setter in this class, so the accessors never
     * write them; they stay 0.0 unless filled from outside the accessors.
     */
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
