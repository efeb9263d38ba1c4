/*
 * Models a goods purchase on top of PaymentStatusOrder: a list of GoodsOrderItem entries plus
 * order id, licence plate, payment password and a total fee. getFee recomputes the total from the
 * items each time and stores it. toJSONObject serializes the stored fee, so getFee must be called
 * first if the JSON total should match the current items.
 */
package cn.briletia.oil.model;

import cn.briletia.account.model.beans.balance.PaymentStatusOrder;
import cn.briletia.common.util.JsonUtils2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsOrder extends PaymentStatusOrder {

    private static final long serialVersionUID = -7732285376899637383L;
    private ArrayList<GoodsOrderItem> items;
    private String order_id;
    private String license_plate_num;
    private String payment_password;
    private double fee;

    /**
     * Replaces whatever setFee stored. For example, items of 2 × 15.5 and 1 × 3.0 give 31.0 + 3.0
     * = 34.0.
     */
    public double getFee() {
        fee = 0;
        if (items != null) {
            Goods goods;
            for (GoodsOrderItem item : items) {
                // Null entries and entries without goods add nothing instead of failing.
                if (item == null || (goods = item.getItem()) == null) {
                    continue;
                }
                fee += item.getCount() * goods.getWeiche_price();
            }
        }
        return fee;
    }

    public ArrayList<GoodsOrderItem> getItems() {
        return items;
    }

    public String getLicense_plate_num() {
        return license_plate_num;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getPayment_password() {
        return payment_password;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    public void setItems(ArrayList<GoodsOrderItem> items) {
        this.items = items;
    }

    public void setLicense_plate_num(String license_plate_num) {
        this.license_plate_num = license_plate_num;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setPayment_password(String payment_password) {
        this.payment_password = payment_password;
    }

    /**
     * Builds the request body. putOpt skips null values, so unset strings are left out of the JSON
     * rather than written as null.
     */
    public JSONObject toJSONObject() {
        try {
            JSONObject json = new JSONObject();
            json.putOpt("order_id", order_id);
            json.putOpt("license_plate_num", license_plate_num);
            // Writes the stored field, not a fresh getFee result.
            json.putOpt("fee", fee);
            json.putOpt("payment_password", payment_password);
            JSONArray array = new JSONArray();
            JSONObject arrayJSONObject;
            // With a null items list this loop throws; the catch below then makes the whole method
            // return null.
            for (GoodsOrderItem item : items) {
                // Each item is turned into JSON text by JsonUtils2 and parsed back into a
                // JSONObject.
                arrayJSONObject = new JSONObject(JsonUtils2.toJson(item));
                array.put(arrayJSONObject);
            }
            json.putOpt("items", array);
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    public String toJSONString() {
        // Builds the object up to twice; returns an empty string when building fails.
        return toJSONObject() != null ? toJSONObject().toString() : "";
    }

}
