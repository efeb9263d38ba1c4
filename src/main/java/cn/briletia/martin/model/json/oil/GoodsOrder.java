/*
 * Models an order of goods made of GoodsOrderItem entries. It works out its total on each getFee
 * call and turns itself into JSON through toJSONObject and toJSONString.
 */
package cn.briletia.martin.model.json.oil;

import cn.briletia.common.util.JsonUtils2;
import cn.briletia.martin.model.json.PaymentStatusOrder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsOrder extends PaymentStatusOrder {
    private static final long serialVersionUID = -7732285376899637383L;

    private String order_id;
    private ArrayList<GoodsOrderItem> items;
    private double fee;
    private String license_plate_num;
    private String payment_password;

    /**
     * Recomputes the total from the items, stores it over fee and returns it, so a value from
     * setFee lasts only until the next call. Items that are null or hold no goods add nothing;
     * counts of 2 and 1 at prices 5.5 and 3.0 give 14.0.
     */
    public double getFee() {
        fee = 0;
        if (items != null) {
            for (GoodsOrderItem item : items) {
                if (item != null && item.getItem() != null)
                    fee += item.getCount() * item.getItem().getWeiche_price();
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
     * Writes the stored fee as it stands, which is the item total only if getFee ran after the
     * last change. Any exception, a null items list included, makes this return null.
     */
    public JSONObject toJSONObject() {
        try {
            JSONObject object = new JSONObject();
            object.putOpt("order_id", order_id);
            object.putOpt("license_plate_num", license_plate_num);
            object.putOpt("fee", fee);
            object.putOpt("payment_password", payment_password);

            JSONArray json_array = new JSONArray();
            for (GoodsOrderItem item : items) {
                json_array.put(new JSONObject(JsonUtils2.toJson(item)));
            }
            object.putOpt("items", json_array);
            return object;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds the object twice, once to test for null, and returns "" when it is null.
     */
    public String toJSONString() {
        return toJSONObject() != null ? toJSONObject().toString() : "";
    }
}
