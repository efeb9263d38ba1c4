/*
 * Serializable bean describing one coupon: its texts, discount amounts, validity times, type
 * codes, display settings and activation state. Type and status fields are kept as raw int codes,
 * and only the getters turn them into enum constants through each enum's findByValue. So setters
 * take codes, getters return enums, and unknown codes fall back to a default constant. getDiscount
 * derives the amount a coupon takes off, either from a list of violation tickets' service fees or
 * from a payment amount, then clamps it and applies max_discount. equals and hashCode cover every
 * instance field, so changing any field after adding the coupon to a hash-based collection breaks
 * lookups.
 */
package cn.briletia.account.model.beans;

import cn.briletia.martin.model.beans.violation.vio.ViolationTicket;

import java.io.Serializable;
import java.util.List;

public class Coupon implements Serializable {
    /**
     * Fixed stream version for Java serialization; changing it makes previously serialized coupons
     * fail to deserialize.
     */
    private static final long serialVersionUID = 5506032934463235382L;

    private int coupon_id;
    private String title;
    private String summary;

    /**
     * Fixed amount taken off; in the service-fee path it applies once per ticket, otherwise once
     * per payment.
     */
    private double discount_absolute;
    /**
     * Percent, not fraction: getDiscount divides by 100, so 10 means 10% of the base amount.
     */
    private double discount_percentage;
    /**
     * Upper limit on the final discount. getDiscount applies it only when it is zero or more, so
     * the default -1 or any negative value means no cap, and 0 forces a zero discount.
     */
    private double max_discount = -1;

    private int start_time;
    private int end_time;

    /**
     * Raw type code; getCoupon_type maps 1 to 8 to CouponType and any other value, including the
     * default 0, to ORDER.
     */
    private int coupon_type;
    /**
     * Raw code for DiscountType; getDiscount does not read it and always combines both the
     * percentage and the absolute amount.
     */
    private int discount_type;

    private String background_image_url;
    private int color;
    private boolean clickable;

    private String available_oil_station_name;
    private String unavailable_description;
    private int oil_station_count;
    /**
     * Starts as the NO_NEED code, so a coupon whose status is never set reports NO_NEED.
     */
    private int activation_status = ActivationStatus.NO_NEED.getValue();

    /**
     * True only when the type code is 7; unknown codes read as ORDER, so they never qualify.
     */
    public boolean canReduceViolationFee() {
        return getCoupon_type() == Coupon.CouponType.COMMON;
    }

    /**
     * Compares doubles with Double.compare rather than ==, so NaN equals NaN and 0.0 differs from
     * -0.0, matching the bit-based hashing in hashCode; a null string equals only null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Coupon coupon = (Coupon) o;

        if (coupon_id != coupon.coupon_id) return false;
        if (Double.compare(coupon.discount_absolute, discount_absolute) != 0)
            return false;
        if (Double.compare(coupon.discount_percentage, discount_percentage) != 0)
            return false;
        if (start_time != coupon.start_time) return false;
        if (end_time != coupon.end_time) return false;
        if (coupon_type != coupon.coupon_type) return false;
        if (discount_type != coupon.discount_type) return false;
        if (color != coupon.color) return false;
        if (clickable != coupon.clickable) return false;
        if (Double.compare(coupon.max_discount, max_discount) != 0) return false;
        if (oil_station_count != coupon.oil_station_count) return false;
        if (activation_status != coupon.activation_status) return false;
        if (title != null ? !title.equals(coupon.title) : coupon.title != null)
            return false;
        if (summary != null ? !summary.equals(coupon.summary) : coupon.summary != null)
            return false;
        if (background_image_url != null ? !background_image_url.equals(coupon.background_image_url) : coupon.background_image_url != null)
            return false;
        if (available_oil_station_name != null ? !available_oil_station_name.equals(coupon.available_oil_station_name) : coupon.available_oil_station_name != null)
            return false;
        return unavailable_description != null ? unavailable_description.equals(coupon.unavailable_description) : coupon.unavailable_description == null;

    }

    /**
     * Combines every field that equals checks, using the usual 31 multiplier. Each double is
     * hashed from its raw bits, folding the high and low 32 bits with xor, so equal coupons always
     * hash alike.
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        result = coupon_id;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (summary != null ? summary.hashCode() : 0);
        temp = Double.doubleToLongBits(discount_absolute);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(discount_percentage);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + start_time;
        result = 31 * result + end_time;
        result = 31 * result + coupon_type;
        result = 31 * result + discount_type;
        result = 31 * result + (background_image_url != null ? background_image_url.hashCode() : 0);
        result = 31 * result + color;
        result = 31 * result + (clickable ? 1 : 0);
        result = 31 * result + (available_oil_station_name != null ? available_oil_station_name.hashCode() : 0);
        result = 31 * result + (unavailable_description != null ? unavailable_description.hashCode() : 0);
        temp = Double.doubleToLongBits(max_discount);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + oil_station_count;
        result = 31 * result + activation_status;
        return result;
    }

    /**
     * Decodes the stored code; any value outside 1 to 3 yields NO_NEED.
     */
    public ActivationStatus getActivation_status() {
        return ActivationStatus.findByValue(activation_status);
    }

    public String getAvailable_oil_station_name() {
        return available_oil_station_name;
    }

    public String getBackground_image_url() {
        return background_image_url;
    }

    public int getColor() {
        return color;
    }

    public int getCoupon_id() {
        return coupon_id;
    }

    /**
     * Decodes the stored code on each call; getDiscount and canReduceViolationFee both branch on
     * this result.
     */
    public CouponType getCoupon_type() {
        return CouponType.findByValue(coupon_type);
    }

    /**
     * 计算折扣，同时考虑了上限
     */
    public double getDiscount(double payment_amount, List<ViolationTicket> tickets) {
        // Returns a non-negative amount that is never more than its base and never above a
        // non-negative max_discount. The base is the tickets' total service fee for SERVICE_FEE
        // coupons and the payment amount for every other type. Each path ignores the other path's
        // input.
        double discount = 0;

        if (CouponType.SERVICE_FEE == getCoupon_type()) {
            // The per-ticket absolute part is capped at that ticket's own fee, while the
            // percentage applies to the summed fee. Example: fees 10 and 3, absolute 5 and
            // percentage 20 give 5 + 3 = 8 plus 13 × 20 / 100 = 2.6, so 10.6, which stays within
            // the 13 total.
            double ticket_service_total_fee = 0;
            double ticket_service_abs = 0;
            // A null list is treated as empty, leaving both sums at 0 and the discount at 0.
            for (int i = 0; tickets != null && i < tickets.size(); i++) {
                ViolationTicket ticket = tickets.get(i);
                ticket_service_total_fee += ticket.getService_fee();
                ticket_service_abs += Math.min(ticket.getService_fee(), getDiscount_absolute());
            }
            discount = ticket_service_abs + ticket_service_total_fee * getDiscount_percentage() / 100;
            // Keeps the result between 0 and the total fee, which matters when the absolute and
            // percentage parts together exceed it or when either is negative.
            discount = Math.max(0, Math.min(discount, ticket_service_total_fee));
        } else {
            // Percentage of the payment plus one absolute amount. Example: payment 50, 10 percent
            // and absolute 8 give 5 + 8 = 13; with payment 10 and absolute 20 the sum 21 is
            // clamped to 10.
            discount = payment_amount * getDiscount_percentage() / 100 + getDiscount_absolute();
            discount = Math.max(0, Math.min(discount, payment_amount));
        }

        // Applied after the clamp, so the cap can only lower the result; with max_discount 8, the
        // 10.6 above becomes 8.
        if (max_discount >= 0) {
            discount = Math.min(max_discount, discount);
        }
        return discount;
    }

    public double getDiscount_absolute() {
        return discount_absolute;
    }

    public double getDiscount_percentage() {
        return discount_percentage;
    }

    public DiscountType getDiscount_type() {
        return DiscountType.findByValue(discount_type);
    }

    public int getEnd_time() {
        return end_time;
    }

    public double getMax_discount() {
        return max_discount;
    }

    public int getOil_station_count() {
        return oil_station_count;
    }

    public int getStart_time() {
        return start_time;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public String getUnavailable_description() {
        return unavailable_description;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setActivation_status(int activation_status) {
        this.activation_status = activation_status;
    }

    public void setAvailable_oil_station_name(String available_oil_station_name) {
        this.available_oil_station_name = available_oil_station_name;
    }

    public void setBackground_image_url(String background_image_url) {
        this.background_image_url = background_image_url;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCoupon_id(int coupon_id) {
        this.coupon_id = coupon_id;
    }

    public void setCoupon_type(int coupon_type) {
        this.coupon_type = coupon_type;
    }

    public void setDiscount_absolute(double discount_absolute) {
        this.discount_absolute = discount_absolute;
    }

    public void setDiscount_percentage(double discount_percentage) {
        this.discount_percentage = discount_percentage;
    }

    public void setDiscount_type(int discount_type) {
        this.discount_type = discount_type;
    }

    public void setEnd_time(int end_time) {
        this.end_time = end_time;
    }

    public void setMax_discount(double max_discount) {
        this.max_discount = max_discount;
    }

    public void setOil_station_count(int oil_station_count) {
        this.oil_station_count = oil_station_count;
    }

    public void setStart_time(int start_time) {
        this.start_time = start_time;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnavailable_description(String unavailable_description) {
        this.unavailable_description = unavailable_description;
    }

    public enum DiscountType {
        DISCOUNT_PERCENTAGE          (1),
        DISCOUNT_ABSOLUTE            (2);

        private final int value;

        DiscountType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Anything other than 1, including 0 and unknown codes, yields DISCOUNT_ABSOLUTE.
         */
        public static DiscountType findByValue(int value) {
            switch (value) {
                case 1:
                    return DISCOUNT_PERCENTAGE;
                default:
                    return DISCOUNT_ABSOLUTE;
            }
        }
    }

    /**
     * Codes 1 to 8 follow declaration order; a new constant needs a matching case in findByValue,
     * or its code reads back as ORDER.
     */
    public enum CouponType {
        SERVICE_FEE                   (1),
        ORDER                         (2),
        OIL_ORDER                     (3),
        GROCERY                       (4),
        VIP_OIL_ORDER                 (5),
        VIOLATION_ORDER_SERVICE_FEE   (6),
        COMMON                        (7),
        TICKET_PAYMENT                (8); // 单独的违章罚单支付优惠券

        private final int value;

        CouponType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static CouponType findByValue(int value) {
            switch (value) {
                case 1:
                    return SERVICE_FEE;
                case 2:
                    return ORDER;
                case 3:
                    return OIL_ORDER;
                case 4:
                    return GROCERY;
                case 5:
                    return VIP_OIL_ORDER;
                case 6:
                    return VIOLATION_ORDER_SERVICE_FEE;
                case 7:
                    return COMMON;
                case 8:
                    return TICKET_PAYMENT;
            }
            // Fallback for every code without a case, including the default 0 of an unset field.
            return ORDER;
        }
    }

    public enum ActivationStatus {
        NO_NEED(0),
        ACTIVATED(1),  // 已激活
        UNACTIVATED(2),// 未激活但是在可激活时间内
        EXPIRED(3);// 不可激活（超过激活时间）

        private final int value;

        ActivationStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Codes 1 to 3 map to their constants; 0 and every other value yield NO_NEED.
         */
        public static ActivationStatus findByValue(int value) {
            switch (value) {
                case 1:
                    return ACTIVATED;
                case 2:
                    return UNACTIVATED;
                case 3:
                    return EXPIRED;
            }
            return NO_NEED;
        }
    }
}
