/*
 * Holds a goods order (order id, plate number, items, payment password) on top of
 * PaymentStatusOrder and turns it into an org.json object. getFee recomputes the fee from the
 * items each time it runs and stores it. toJSONObject writes that stored value, so the written fee
 * is whatever the last getFee or setFee call left.
 */
package cn.briletia.martin.model.beans.oil.pay;

import cn.briletia.common.util.JsonUtils2;
import cn.briletia.martin.model.json.PaymentStatusOrder;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsOrder extends PaymentStatusOrder {

	private static final long serialVersionUID = -7732285376899637383L;
	private String order_id;
	private String license_plate_num;
	private double fee;
	private ArrayList<GoodsOrderItem> items;
	private String payment_password;

	public String getPayment_password() {
		return payment_password;
	}

	public void setPayment_password(String payment_password) {
		this.payment_password = payment_password;
	}

	public ArrayList<GoodsOrderItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<GoodsOrderItem> items) {
		this.items = items;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getLicense_plate_num() {
		return license_plate_num;
	}

	public void setLicense_plate_num(String license_plate_num) {
		this.license_plate_num = license_plate_num;
	}

	/**
	 * Sums count times weiche_price over the items and skips null items or items whose goods are
	 * null. For example, 2 × 3.5 plus 1 × 10 gives 17.0. A null list yields 0.
	 */
	public double getFee() {
		// Reset first so that repeated calls don't add onto the previous total.
		fee = 0;
		if (items != null) {
			for (GoodsOrderItem element : items) {
				if (element != null && element.getItem() != null) {
					fee += element.getCount() * element.getItem().getWeiche_price();
				}
			}
		}
		return fee;
	}

	public void setFee(double fee) {
		this.fee = fee;
	}

	/**
	 * Each item goes through JsonUtils2 and is reparsed, so each array entry matches that
	 * utility's output. Any exception, including one from iterating a null items list, makes the
	 * whole result null.
	 */
	public JSONObject toJSONObject() {
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.putOpt("order_id", order_id);
			obj.putOpt("license_plate_num", license_plate_num);
			obj.putOpt("fee", fee);
			obj.putOpt("payment_password", payment_password);

			JSONArray array = new JSONArray();
			for (Iterator<GoodsOrderItem> iterator = items.iterator(); iterator.hasNext();) {
				GoodsOrderItem element = iterator.next();
				array.put(new JSONObject(JsonUtils2.toJson(element)));
			}
			obj.putOpt("items", array);

		} catch (Exception e) {
			obj = null;
		}
		return obj;
	}

	public String toJSONString() {
		// On success the object is built twice. When building fails, the result is the empty
		// string.
		return toJSONObject() != null ? toJSONObject().toString() : "";
	}

}
