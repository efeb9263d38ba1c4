/*
 * Splits Coupon objects into two lists, available and unavailable, each returned as the stored
 * list itself and null until set. Nothing here moves a coupon between the lists or checks that a
 * coupon is not in both.
 */
package cn.briletia.martin.model.json;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderCoupons implements Serializable {

  private static final long serialVersionUID = 4091435688634659294L;

  private ArrayList<Coupon> available_coupons;

  private ArrayList<Coupon> unavailable_coupons;

  public ArrayList<Coupon> getAvailable_coupons() {
    return available_coupons;
  }

  public ArrayList<Coupon> getUnavailable_coupons() {
    return unavailable_coupons;
  }

  public void setAvailable_coupons(ArrayList<Coupon> available_coupons) {
    this.available_coupons = available_coupons;
  }

  public void setUnavailable_coupons(
      ArrayList<Coupon> unavailable_coupons) {
    this.unavailable_coupons = unavailable_coupons;
  }


}
