/*
 * A serializable snapshot for the refuel page: banners, coupon totals and expiry, lottery
 * settings, record-display duration and a station-info update interval. Every field is a plain
 * get/set value with no derived logic.
 */
package cn.briletia.martin.model.beans.oil.station;

import cn.briletia.oil.model.LotteryConfig;
import java.io.Serializable;
import java.util.List;

public class OilLatestInfo implements Serializable{

    private static final long serialVersionUID = 7953474864818968567L;

    /**
     * Returns the stored list reference, which is null until setBanners runs.
     */
    public List<OilBanner> getBanners() {
        return banners;
    }

    public void setBanners(List<OilBanner> banners) {
        this.banners = banners;
    }

    /**
     * Declared after its accessors; placement has no effect on behaviour.
     */
    private List<OilBanner> banners; //加油banner的数组,
    private int record_show_seconds; //加油页滚动播报展示时长，单位是s
    private double user_coupon_amount; //用户持有的优惠券金额和
    private LotteryConfig lottery_config;//幸运加油价格相关信息

    private boolean oil_order_record_on;//"幸运加油是否开启,是否有其他完成的加油记录的权限"
    private boolean new_user_coupon;//"true: 优惠券是限时新用户的, false：普通优惠券",
    /**
     * Stored as a long; the code does not fix its unit.
     */
    private long user_coupon_end_time; //"优惠券过期的时间戳"
    /**
     * An int with no unit stated in the code.
     */
    private int oil_station_message_update_time; //加油站信息的更新间隔

    public int getRecord_show_seconds() {
        return record_show_seconds;
    }

    public void setRecord_show_seconds(int record_show_seconds) {
        this.record_show_seconds = record_show_seconds;
    }

    public double getUser_coupon_amount() {
        return user_coupon_amount;
    }

    public void setUser_coupon_amount(double user_coupon_amount) {
        this.user_coupon_amount = user_coupon_amount;
    }

    public LotteryConfig getLottery_config() {
        return lottery_config;
    }

    public void setLottery_config(LotteryConfig lottery_config) {
        this.lottery_config = lottery_config;
    }

    public boolean isOil_order_record_on() {
        return oil_order_record_on;
    }

    public void setOil_order_record_on(boolean oil_order_record_on) {
        this.oil_order_record_on = oil_order_record_on;
    }

    public boolean isNew_user_coupon() {
        return new_user_coupon;
    }

    public void setNew_user_coupon(boolean new_user_coupon) {
        this.new_user_coupon = new_user_coupon;
    }

    public long getUser_coupon_end_time() {
        return user_coupon_end_time;
    }

    public void setUser_coupon_end_time(long user_coupon_end_time) {
        this.user_coupon_end_time = user_coupon_end_time;
    }

    public int getOil_station_message_update_time() {
        return oil_station_message_update_time;
    }

    public void setOil_station_message_update_time(int oil_station_message_update_time) {
        this.oil_station_message_update_time = oil_station_message_update_time;
    }
}
