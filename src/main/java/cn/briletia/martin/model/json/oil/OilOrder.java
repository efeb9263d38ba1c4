/*
 * Holds one order's details: station and oil names, order id, amounts, device and payment channel,
 * status, creation time, plate number, and attached award and hongbao data. Every member is a
 * plain getter or setter, and nothing here checks or derives values.
 */
package cn.briletia.martin.model.json.oil;

import cn.briletia.oil.model.AwardConfig;
import java.io.Serializable;

public class OilOrder implements Serializable {
    private static final long serialVersionUID = 1L;
    private String oil_station_name;
    private String oil_name;
    private String order_id;
    /**
     * fee and origin_fee are independent doubles; no code here computes one from the other or
     * enforces how they relate.
     */
    private double fee;
    private String device_num;
    private String payment_channel;
    /**
     * The status is a free-form String rather than an enum, so any value set is returned
     * unchanged.
     */
    private String order_status;
    /**
     * Held as an int, unlike the long update_time used on coupons.
     */
    private int create_time;
    private String license_plate_num;
    private double origin_fee;
    /**
     * Read through isGoods_available, and false by default.
     */
    private boolean goods_available;
    /**
     * award_config and hongbao hold references to objects of types defined elsewhere. The getters
     * hand back the same instances, so changes made through them affect this order.
     */
    private AwardConfig award_config;
    
    private HongbaoInfo hongbao;
    
    public AwardConfig getAward_config() {
		return award_config;
	}

	public void setAward_config(AwardConfig award_config) {
		this.award_config = award_config;
	}

	public boolean isGoods_available() {
        return goods_available;
    }

    public void setGoods_available(boolean goods_available) {
        this.goods_available = goods_available;
    }

    public String getLicense_plate_num() {
        return license_plate_num;
    }

    public void setLicense_plate_num(String license_plate_num) {
        this.license_plate_num = license_plate_num;
    }

    public String getOil_station_name() {
        return oil_station_name;
    }

    public void setOil_station_name(String oil_station_name) {
        this.oil_station_name = oil_station_name;
    }

    public String getOil_name() {
        return oil_name;
    }

    public void setOil_name(String oil_name) {
        this.oil_name = oil_name;
    }

    public double getOrigin_fee() {
        return origin_fee;
    }

    public void setOrigin_fee(double origin_fee) {
        this.origin_fee = origin_fee;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public double getFee() {
        return fee;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    public String getDevice_num() {
        return device_num;
    }

    public void setDevice_num(String device_num) {
        this.device_num = device_num;
    }

    public String getPayment_channel() {
        return payment_channel;
    }

    public void setPayment_channel(String payment_channel) {
        this.payment_channel = payment_channel;
    }

    public String getOrder_status() {
        return order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public int getCreate_time() {
        return create_time;
    }

    public void setCreate_time(int create_time) {
        this.create_time = create_time;
    }

	public HongbaoInfo getHongbao() {
		return hongbao;
	}

	public void setHongbao(HongbaoInfo hongbao) {
		this.hongbao = hongbao;
	}
    
    
}
