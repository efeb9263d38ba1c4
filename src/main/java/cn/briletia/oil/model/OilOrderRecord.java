/*
 * Holds one submitted fuel order: an id, a creation timestamp, the licence plate, the original
 * total fee and the discount. Each field has a plain getter and setter, and nothing is checked or
 * derived here. equals is not overridden, so two records with the same fields are still different
 * objects.
 */
package cn.briletia.oil.model;

import java.io.Serializable;

/**
 * 订单提交
 */
public class OilOrderRecord implements Serializable {
    private static final long serialVersionUID = -597828094730407845L;

    private int oil_order_record_id;
    private int create_time; 					// 时间戳，服务器时间
    private String license_plate_num;		  	// 牌照号码
    /**
     * Stored as a double in yuan, so an amount such as 0.1 is held only approximately, and sums of
     * fees can carry small rounding differences.
     */
    private double original_total_fee;			// 总液量油费金额，原价，单位：元
    private double discount_amount;				// 优惠金额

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
