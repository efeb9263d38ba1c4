/*
 * Holds the outcome of a direct oil payment as a plain bean on top of PaymentStatusOrder: order
 * identity and status, station and oil names, five separate amounts, device and plate numbers,
 * follow-up coupons with their summary texts, and the optional comment, lottery, award and
 * order_hongbao extras. Values go in only through the setters and come out through the getters; no
 * field here is derived from another. equals and hashCode cover the same set of fields, which is
 * every field declared in this class, so equal orders always hash alike. State inherited from
 * PaymentStatusOrder plays no part in either method.
 */
package cn.briletia.oil.model;

import cn.briletia.account.model.beans.Coupon;
import cn.briletia.account.model.beans.balance.PaymentStatusOrder;

public class DirectPaymentOilOrder extends PaymentStatusOrder {
    /**
     * Fixed so serialized instances stay readable after compatible field changes; changing the
     * number makes earlier serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = -7369054087144006397L;
    /**
     * An int that is compared with != in equals and added to the hash as it is; it stays 0 until
     * setCreate_time is called.
     */
    private int create_time;
    private String order_id;
    private String order_status;
    private String oil_station_name;
    private String oil_name;
    private String payment_channel;
    /**
     * Each of the five amounts below is set on its own; none is computed from another anywhere in
     * this class, so a caller that changes one must set the others itself.
     */
    private double coupon_fee;
    private double payment_fee;
    private double balance_fee;
    private double origin_fee;
    private double fee;
    private String device_num;
    private String license_plate_num;
    /**
     * Compared and hashed through Coupon's own equals and hashCode, so its notion of equality
     * decides whether two orders match on this field.
     */
    private Coupon next_coupon;
    private String error_message;
    private String next_coupon_summary; // 下一张优惠券信息
    /**
     * Like the other nested objects below, this may stay null; equals and hashCode both handle
     * null without calling into the object.
     */
    private OilOrderEvent oil_order_event;
    private boolean comment_wanted;  // 是否展示追加评论入口
    private boolean comment_required; // 追加评论是否必须
    private AwardConfig award_config;    // 中奖配置
    private Lottery lottery; // 中奖逻辑
    private LotteryCode lottery_code; // 抽奖码
    private OrderHongbao order_hongbao;  // 支付红包
    private boolean use_label_or_default; // 支付页面显示品牌简称
    private String vip_next_coupon_intro;
    private String next_vip_coupon_summary;
    private Coupon next_vip_coupon;
    private boolean goods_available; // 精品是否售卖中

    /**
     * Two orders are equal only when they have exactly the same runtime class and every field
     * declared here matches. The getClass test means a subclass instance never equals a plain
     * DirectPaymentOilOrder, even with identical fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Rejects null and other classes before the cast below, so the cast cannot throw.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DirectPaymentOilOrder that = (DirectPaymentOilOrder) o;

        // Primitive fields are checked first; they need no null handling.
        if (create_time != that.create_time) {
            return false;
        }
        // Double.compare instead of == makes NaN equal to NaN and keeps 0.0 apart from -0.0. This
        // matches the doubleToLongBits hashing in hashCode, so any two orders equal here also get
        // equal hashes.
        if (Double.compare(that.coupon_fee, coupon_fee) != 0) {
            return false;
        }
        if (Double.compare(that.payment_fee, payment_fee) != 0) {
            return false;
        }
        if (Double.compare(that.balance_fee, balance_fee) != 0) {
            return false;
        }
        if (Double.compare(that.origin_fee, origin_fee) != 0) {
            return false;
        }
        if (Double.compare(that.fee, fee) != 0) {
            return false;
        }
        // The four flags are compared directly; a flag never set is false on both sides.
        if (goods_available != that.goods_available) {
            return false;
        }
        if (comment_wanted != that.comment_wanted) {
            return false;
        }
        if (comment_required != that.comment_required) {
            return false;
        }
        if (use_label_or_default != that.use_label_or_default) {
            return false;
        }
        // Null-tolerant pattern used for every reference field: two nulls match, null against a
        // value does not, and otherwise the field's own equals decides.
        if (order_id != null ? !order_id.equals(that.order_id) : that.order_id != null) {
            return false;
        }
        if (order_status != null ? !order_status.equals(that.order_status) : that.order_status != null) {
            return false;
        }
        if (oil_station_name != null ? !oil_station_name.equals(that.oil_station_name) : that.oil_station_name != null) {
            return false;
        }
        if (oil_name != null ? !oil_name.equals(that.oil_name) : that.oil_name != null) {
            return false;
        }
        if (payment_channel != null ? !payment_channel.equals(that.payment_channel) : that.payment_channel != null) {
            return false;
        }
        if (device_num != null ? !device_num.equals(that.device_num) : that.device_num != null) {
            return false;
        }
        if (license_plate_num != null ? !license_plate_num.equals(that.license_plate_num) : that.license_plate_num != null) {
            return false;
        }
        if (next_coupon != null ? !next_coupon.equals(that.next_coupon) : that.next_coupon != null) {
            return false;
        }
        if (error_message != null ? !error_message.equals(that.error_message) : that.error_message != null) {
            return false;
        }
        if (next_coupon_summary != null ? !next_coupon_summary.equals(that.next_coupon_summary) : that.next_coupon_summary != null) {
            return false;
        }
        if (award_config != null ? !award_config.equals(that.award_config) : that.award_config != null) {
            return false;
        }
        if (vip_next_coupon_intro != null ? !vip_next_coupon_intro.equals(that.vip_next_coupon_intro) : that.vip_next_coupon_intro != null) {
            return false;
        }
        if (next_vip_coupon_summary != null ? !next_vip_coupon_summary.equals(that.next_vip_coupon_summary) : that.next_vip_coupon_summary != null) {
            return false;
        }
        if (next_vip_coupon != null ? !next_vip_coupon.equals(that.next_vip_coupon) : that.next_vip_coupon != null) {
            return false;
        }
        if (order_hongbao != null ? !order_hongbao.equals(that.order_hongbao) : that.order_hongbao != null) {
            return false;
        }
        if (oil_order_event != null ? !oil_order_event.equals(that.oil_order_event) : that.oil_order_event != null) {
            return false;
        }
        if (lottery_code != null ? !lottery_code.equals(that.lottery_code) : that.lottery_code != null) {
            return false;
        }
        // The last field's result is returned directly instead of going through another if.
        return lottery != null ? lottery.equals(that.lottery) : that.lottery == null;

    }

    public AwardConfig getAward_config() {
        return award_config;
    }

    public double getBalance_fee() {
        return balance_fee;
    }

    public double getCoupon_fee() {
        return coupon_fee;
    }

    public int getCreate_time() {
        return create_time;
    }

    public String getDevice_num() {
        return device_num;
    }

    public String getError_message() {
        return error_message;
    }

    public double getFee() {
        return fee;
    }

    public String getLicense_plate_num() {
        return license_plate_num;
    }

    public Lottery getLottery() {
        return lottery;
    }

    public LotteryCode getLottery_code() {
        return lottery_code;
    }

    public Coupon getNext_coupon() {
        return next_coupon;
    }

    public String getNext_coupon_summary() {
        return next_coupon_summary;
    }

    public Coupon getNext_vip_coupon() {
        return next_vip_coupon;
    }

    public String getNext_vip_coupon_summary() {
        return next_vip_coupon_summary;
    }

    public String getOil_name() {
        return oil_name;
    }

    public OilOrderEvent getOil_order_event() {
        return oil_order_event;
    }

    public String getOil_station_name() {
        return oil_station_name;
    }

    public OrderHongbao getOrder_hongbao() {
        return order_hongbao;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_status() {
        return order_status;
    }

    public double getOrigin_fee() {
        return origin_fee;
    }

    public String getPayment_channel() {
        return payment_channel;
    }

    public double getPayment_fee() {
        return payment_fee;
    }

    public String getVip_next_coupon_intro() {
        return vip_next_coupon_intro;
    }

    /**
     * Folds the same fields as equals into one int, using the usual multiply-by-31 step. Changing
     * the order of the lines changes every hash value. A field added to equals must also be added
     * here, or equal objects could hash differently.
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        // A null field adds 0, which matches equals treating two nulls as equal.
        result = order_id != null ? order_id.hashCode() : 0;
        result = 31 * result + (order_status != null ? order_status.hashCode() : 0);
        // Signed int arithmetic wraps silently on overflow here; the hash is only required to be
        // consistent, not free of overflow.
        result = 31 * result + create_time;
        result = 31 * result + (oil_station_name != null ? oil_station_name.hashCode() : 0);
        result = 31 * result + (oil_name != null ? oil_name.hashCode() : 0);
        result = 31 * result + (payment_channel != null ? payment_channel.hashCode() : 0);
        // doubleToLongBits gives the 64-bit IEEE pattern, and XOR with the value shifted right by
        // 32 folds the high half onto the low half before the int cast. For 1.0 the bits are
        // 0x3FF0000000000000, so the folded int is 0x3FF00000.
        temp = Double.doubleToLongBits(coupon_fee);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(payment_fee);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(balance_fee);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(origin_fee);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(fee);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (device_num != null ? device_num.hashCode() : 0);
        result = 31 * result + (license_plate_num != null ? license_plate_num.hashCode() : 0);
        result = 31 * result + (next_coupon != null ? next_coupon.hashCode() : 0);
        result = 31 * result + (error_message != null ? error_message.hashCode() : 0);
        result = 31 * result + (next_coupon_summary != null ? next_coupon_summary.hashCode() : 0);
        result = 31 * result + (award_config != null ? award_config.hashCode() : 0);
        result = 31 * result + (vip_next_coupon_intro != null ? vip_next_coupon_intro.hashCode() : 0);
        result = 31 * result + (next_vip_coupon_summary != null ? next_vip_coupon_summary.hashCode() : 0);
        result = 31 * result + (next_vip_coupon != null ? next_vip_coupon.hashCode() : 0);
        // A boolean adds 1 for true and 0 for false.
        result = 31 * result + (goods_available ? 1 : 0);
        result = 31 * result + (comment_wanted ? 1 : 0);
        result = 31 * result + (comment_required ? 1 : 0);
        result = 31 * result + (use_label_or_default ? 1 : 0);
        result = 31 * result + (order_hongbao != null ? order_hongbao.hashCode() : 0);
        result = 31 * result + (oil_order_event != null ? oil_order_event.hashCode() : 0);
        result = 31 * result + (lottery_code != null ? lottery_code.hashCode() : 0);
        result = 31 * result + (lottery != null ? lottery.hashCode() : 0);
        return result;
    }

    /**
     * The boolean getters use the is prefix; each flag is false until its setter is called.
     */
    public boolean isComment_required() {
        return comment_required;
    }

    public boolean isComment_wanted() {
        return comment_wanted;
    }

    public boolean isGoods_available() {
        return goods_available;
    }

    public boolean isUse_label_or_default() {
        return use_label_or_default;
    }

    /**
     * Setters store the given value as it is, with no validation or range check; null is accepted
     * for every reference field.
     */
    public void setAward_config(AwardConfig award_config) {
        this.award_config = award_config;
    }

    public void setBalance_fee(double balance_fee) {
        this.balance_fee = balance_fee;
    }

    public void setComment_required(boolean comment_required) {
        this.comment_required = comment_required;
    }

    public void setComment_wanted(boolean comment_wanted) {
        this.comment_wanted = comment_wanted;
    }

    public void setCoupon_fee(double coupon_fee) {
        this.coupon_fee = coupon_fee;
    }

    /**
     * An order already placed in a hash set or map must not be changed through these setters,
     * because every field takes part in hashCode.
     */
    public void setCreate_time(int create_time) {
        this.create_time = create_time;
    }

    public void setDevice_num(String device_num) {
        this.device_num = device_num;
    }

    public void setError_message(String error_message) {
        this.error_message = error_message;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    public void setGoods_available(boolean goods_available) {
        this.goods_available = goods_available;
    }

    public void setLicense_plate_num(String license_plate_num) {
        this.license_plate_num = license_plate_num;
    }

    public void setLottery(Lottery lottery) {
        this.lottery = lottery;
    }

    public void setLottery_code(LotteryCode lottery_code) {
        this.lottery_code = lottery_code;
    }

    public void setNext_coupon(Coupon next_coupon) {
        this.next_coupon = next_coupon;
    }

    public void setNext_coupon_summary(String next_coupon_summary) {
        this.next_coupon_summary = next_coupon_summary;
    }

    public void setNext_vip_coupon(Coupon next_vip_coupon) {
        this.next_vip_coupon = next_vip_coupon;
    }

    public void setNext_vip_coupon_summary(String next_vip_coupon_summary) {
        this.next_vip_coupon_summary = next_vip_coupon_summary;
    }

    public void setOil_name(String oil_name) {
        this.oil_name = oil_name;
    }

    public void setOil_order_event(OilOrderEvent oil_order_event) {
        this.oil_order_event = oil_order_event;
    }

    public void setOil_station_name(String oil_station_name) {
        this.oil_station_name = oil_station_name;
    }

    public void setOrder_hongbao(OrderHongbao order_hongbao) {
        this.order_hongbao = order_hongbao;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public void setOrigin_fee(double origin_fee) {
        this.origin_fee = origin_fee;
    }

    public void setPayment_channel(String payment_channel) {
        this.payment_channel = payment_channel;
    }

    public void setPayment_fee(double payment_fee) {
        this.payment_fee = payment_fee;
    }

    public void setUse_label_or_default(boolean use_label_or_default) {
        this.use_label_or_default = use_label_or_default;
    }

    public void setVip_next_coupon_intro(String vip_next_coupon_intro) {
        this.vip_next_coupon_intro = vip_next_coupon_intro;
    }
}
