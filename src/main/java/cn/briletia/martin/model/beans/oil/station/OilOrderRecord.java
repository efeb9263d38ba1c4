/*
 * One serializable order record: an id, an int creation time, the original total fee, a plate
 * number and a discount amount. All fields are plain get/set values, and nothing is derived
 * between them.
 */
package cn.briletia.martin.model.beans.oil.station;

import java.io.Serializable;

public class OilOrderRecord implements Serializable {


    private static final long serialVersionUID = -597828094730407845L;


    private int oil_order_record_id; // "订单ID",
    /**
     * Kept as an int, so a seconds value is limited to 2147483647.
     */
    private int create_time; // "创建时间(s)",

    /**
     * Held as a double with no rounding applied here.
     */
    private double original_total_fee; //"加油原价"
    private String license_plate_num; //"车牌号"
    /**
     * Also a double; this class does not combine it with original_total_fee.
     */
    private double discount_amount; //"优惠金额"


    public double getOriginal_total_fee() {
        return original_total_fee;
    }

    public void setOriginal_total_fee(double original_total_fee) {
        this.original_total_fee = original_total_fee;
    }

    public int getOil_order_record_id() {
        return oil_order_record_id;
    }

    public void setOil_order_record_id(int oil_order_record_id) {
        this.oil_order_record_id = oil_order_record_id;
    }

    public int getCreate_time() {
        return create_time;
    }

    public void setCreate_time(int create_time) {
        this.create_time = create_time;
    }

    public String getLicense_plate_num() {
        return license_plate_num;
    }

    public void setLicense_plate_num(String license_plate_num) {
        this.license_plate_num = license_plate_num;
    }

    public double getDiscount_amount() {
        return discount_amount;
    }

    public void setDiscount_amount(double discount_amount) {
        this.discount_amount = discount_amount;
    }
}
