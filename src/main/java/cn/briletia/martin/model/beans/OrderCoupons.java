/*
 * Splits the coupons for an order into available and unavailable lists of Coupon. No equals or
 * hashCode is declared, so instances compare by identity, and either list stays null until its
 * setter runs.
 */
package cn.briletia.martin.model.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderCoupons implements Serializable {
    private static final long serialVersionUID = 4091435688634659294L;
    private ArrayList<Coupon> available_coupons;
    private ArrayList<Coupon> unavailable_coupons;

    public ArrayList<Coupon> getAvailable_coupons() {
        return available_coupons;
    }

    public void setAvailable_coupons(ArrayList<Coupon> available_coupons) {
        this.available_coupons = available_coupons;
    }

    public ArrayList<Coupon> getUnavailable_coupons() {
        return unavailable_coupons;
    }

    public void setUnavailable_coupons(ArrayList<Coupon> unavailable_coupons) {
        this.unavailable_coupons = unavailable_coupons;
    }
}
