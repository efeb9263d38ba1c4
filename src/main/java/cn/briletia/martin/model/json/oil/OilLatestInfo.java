/*
 * Groups banners, an order-record switch, a lottery configuration, a seconds count and a user
 * coupon amount as plain fields, with getters and setters and no other logic.
 */
package cn.briletia.martin.model.json.oil;

import cn.briletia.oil.model.LotteryConfig;
import java.io.Serializable;
import java.util.List;

public class OilLatestInfo implements Serializable {
	private static final long serialVersionUID = 7953474864818968567L;
	
    private List<OilBanner> banners;
    /**
     * Read through isOil_order_record_on, the boolean getter form; it is false until set.
     */
    private boolean oil_order_record_on;
    private LotteryConfig lottery_config;
    /**
     * Primitive fields start at 0 or false when never set, so callers cannot tell an unset count
     * or amount from an explicit zero.
     */
    private int record_show_seconds;
    private double user_coupon_amount;

    public List<OilBanner> getBanners() {
        return banners;
    }

    public LotteryConfig getLottery_config() {
        return lottery_config;
    }

    public int getRecord_show_seconds() {
        return record_show_seconds;
    }

    public double getUser_coupon_amount() {
        return user_coupon_amount;
    }

    public boolean isOil_order_record_on() {
        return oil_order_record_on;
    }

    public void setBanners(List<OilBanner> banners) {
        this.banners = banners;
    }

    public void setLottery_config(LotteryConfig lottery_config) {
        this.lottery_config = lottery_config;
    }

    public void setOil_order_record_on(boolean oil_order_record_on) {
        this.oil_order_record_on = oil_order_record_on;
    }

    public void setRecord_show_seconds(int record_show_seconds) {
        this.record_show_seconds = record_show_seconds;
    }

    public void setUser_coupon_amount(double user_coupon_amount) {
        this.user_coupon_amount = user_coupon_amount;
    }
}
