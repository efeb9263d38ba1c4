/*
 * Holds one order record's id, creation time, original total fee, discount amount and plate
 * number, with getters and setters only.
 */
package cn.briletia.martin.model.json.oil;

import java.io.Serializable;

public class OilOrderRecord implements Serializable {
    private static final long serialVersionUID = -597828094730407845L;
    /**
     * Primitive fields default to 0 when never set, so a record id of 0 cannot be told apart from
     * an unset one.
     */
    private int oil_order_record_id;
    /**
     * The original total and the discount are stored separately; any net amount has to be computed
     * by the caller, because nothing here subtracts them.
     */
    private double original_total_fee;
    private int create_time;
    private double discount_amount;
    private String license_plate_num;

    public int getCreate_time() {
        return create_time;
    }

    public double getDiscount_amount() {
        return discount_amount;
    }

    public String getLicense_plate_num() {
        return license_plate_num;
    }

    public int getOil_order_record_id() {
        return oil_order_record_id;
    }

    public double getOriginal_total_fee() {
        return original_total_fee;
    }

    public void setCreate_time(int create_time) {
        this.create_time = create_time;
    }

    public void setDiscount_amount(double discount_amount) {
        this.discount_amount = discount_amount;
    }

    public void setLicense_plate_num(String license_plate_num) {
        this.license_plate_num = license_plate_num;
    }

    public void setOil_order_record_id(int oil_order_record_id) {
        this.oil_order_record_id = oil_order_record_id;
    }

    public void setOriginal_total_fee(double original_total_fee) {
        this.original_total_fee = original_total_fee;
    }
}
