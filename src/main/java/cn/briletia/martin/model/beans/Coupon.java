/*
 * Holds one coupon as a serializable bean and works out how much it takes off an order. Type and
 * status codes are stored as raw ints and turned into the nested enums by the getters, and each
 * enum's findByValue falls back to a default for unknown codes. getDiscount sums a percentage part
 * and an absolute part over either the ticket service fees or the total fee. It clamps the result
 * to between zero and that base, then caps it with max_discount when that is not negative. equals
 * and hashCode cover every instance field.
 */
package cn.briletia.martin.model.beans;

import cn.briletia.martin.model.beans.violation.vio.ViolationTicket;

import java.io.Serializable;
import java.util.List;

public class Coupon implements Serializable {
    /**
     * Fixed serialization id, so serialized coupons are matched to this class by this value rather
     * than by a computed one.
     */
    private static final long serialVersionUID = 5506032934463235382L;
    // 负数表示不限制最大折扣
    private double max_discount = -1;
    private int oil_station_count = 0;

    public double getMax_discount() {
        return max_discount;
    }

    public void setMax_discount(double max_discount) {
        this.max_discount = max_discount;
    }

    public int getOil_station_count() {
        return oil_station_count;
    }

    public void setOil_station_count(int oil_station_count) {
        this.oil_station_count = oil_station_count;
    }

    /**
     * Maps activation codes 0 to 3; findByValue turns any other code into NO_NEED, the same as 0.
     */
    public enum ActivationStatus {
        NO_NEED(0), ACTIVATED(1), UNACTIVATED(2), EXPIRED(3);
        private final int value;

        ActivationStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static ActivationStatus findByValue(int value) {
            switch (value) {
                case 0:
                    return NO_NEED;
                case 1:
                    return ACTIVATED;
                case 2:
                    return UNACTIVATED;
                case 3:
                    return EXPIRED;
                default:
                    return NO_NEED;
            }
        }
    }

    private String available_oil_station_name;
    private String unavailable_description;
    private boolean clickable;
    /**
     * Kept as the raw code, default 0; getActivation_status converts it, so an unknown code reads
     * as NO_NEED.
     */
    private int activation_status = ActivationStatus.NO_NEED.getValue();

    public ActivationStatus getActivation_status() {
        return ActivationStatus.findByValue(activation_status);
    }

    public void setActivation_status(int activation_status) {
        this.activation_status = activation_status;
    }

    public String getAvailable_oil_station_name() {
        return available_oil_station_name;
    }

    public void setAvailable_oil_station_name(String available_oil_station_name) {
        this.available_oil_station_name = available_oil_station_name;
    }

    public String getUnavailable_description() {
        return unavailable_description;
    }

    public void setUnavailable_description(String unavailable_description) {
        this.unavailable_description = unavailable_description;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    /**
     * Both the percentage and the absolute amount are applied whatever discount_type says, and
     * total_fee is ignored for SERVICE_FEE coupons. Example: a SERVICE_FEE coupon with absolute 10
     * and 10%, and tickets with fees 5 and 20. The per-ticket parts are min(5,10)+min(20,10)=15,
     * plus 25*10/100=2.5, giving 17.5, which stays under the fee total 25. Any other type with
     * total 50, 20% and absolute 10 gives 50*20/100+10=20.
     */
    public double getDiscount(double total_fee, List<ViolationTicket> ticketList) {
        double discount;
        if (CouponType.SERVICE_FEE == getCoupon_type()) {
            double service_fee = 0, coupon_discount = 0;
            // A null or empty list skips the loop, leaving both sums 0 and so the discount 0.
            for (int i = 0; ticketList != null && i < ticketList.size(); i++) {
                ViolationTicket ticket = ticketList.get(i);
                service_fee += ticket.getService_fee();
                // The absolute amount applies once per ticket but never beyond that ticket's own
                // fee.
                coupon_discount += Math.min(ticket.getService_fee(), getDiscount_absolute());
            }

            coupon_discount += service_fee * getDiscount_percentage() / 100;
            // Clamped to the summed fee and then to at least 0, so a negative rate or amount
            // cannot raise the price.
            discount = Math.min(coupon_discount, service_fee);
            discount = Math.max(0, discount);
        } else {
            // Percentage of the total plus the absolute amount once, then clamped to between 0 and
            // total_fee.
            discount = total_fee * getDiscount_percentage() / 100 + getDiscount_absolute();
            discount = Math.min(discount, total_fee);
            discount = Math.max(0, discount);
        }

        // 限制最大折扣
        if (max_discount >= 0) {
            // The default -1 leaves the discount uncapped; a cap of 0 turns every discount into 0.
            discount = Math.min(max_discount, discount);
        }
        return discount;
    }

    // 可以抵扣罚金
    public boolean canReduceViolationFee() {
        // True only for code 7; unknown codes read as ORDER and so give false.
        return getCoupon_type() == CouponType.COMMON;
    }

    /**
     * Code 1 is percentage; every other code, including the field default 0, reads as
     * DISCOUNT_ABSOLUTE.
     */
    public enum DiscountType {
        DISCOUNT_PERCENTAGE(1), DISCOUNT_ABSOLUTE(2);
        private final int value;

        DiscountType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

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
     * Codes 1 to 8 in declaration order; findByValue turns any other code, including the field
     * default 0, into ORDER.
     */
    public enum CouponType {
        SERVICE_FEE(1), ORDER(2), OIL_ORDER(3), GROCERY(4), VIP_OIL_ORDER(5), VIOLATION_ORDER_SERVICE_FEE(6), COMMON(7), TICKET_PAYMENT(8);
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
                default:
                    return ORDER;
            }
        }
    }

    private String background_image_url;
    private int color;
    private int coupon_id;
    private String title;
    private String summary;

    private int end_time;

    private double discount_absolute;   // 绝对折扣，例如10元，则减去10元
    private double discount_percentage; // 相对折扣，例如20.0%，则8元的项目价格为8*(1-20.0%)=6.4元，7元的项目为7*(1-20.0%)=5.6元

    private int start_time;
    /**
     * Raw type code read through getCoupon_type; getDiscount and canReduceViolationFee branch on
     * the converted value.
     */
    private int coupon_type;
    private int discount_type;

    public String getBackground_image_url() {
        return background_image_url;
    }

    public void setBackground_image_url(String background_image_url) {
        this.background_image_url = background_image_url;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public DiscountType getDiscount_type() {
        return DiscountType.findByValue(discount_type);
    }

    public void setDiscount_type(int discount_type) {
        this.discount_type = discount_type;
    }

    public int getCoupon_id() {
        return coupon_id;
    }

    public void setCoupon_id(int coupon_id) {
        this.coupon_id = coupon_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public double getDiscount_absolute() {
        return discount_absolute;
    }

    public void setDiscount_absolute(double discount_absolute) {
        this.discount_absolute = discount_absolute;
    }

    public double getDiscount_percentage() {
        return discount_percentage;
    }

    public void setDiscount_percentage(double discount_percentage) {
        this.discount_percentage = discount_percentage;
    }

    public int getStart_time() {
        return start_time;
    }

    public void setStart_time(int start_time) {
        this.start_time = start_time;
    }

    public int getEnd_time() {
        return end_time;
    }

    public void setEnd_time(int end_time) {
        this.end_time = end_time;
    }

    public CouponType getCoupon_type() {
        return CouponType.findByValue(coupon_type);
    }

    public void setCoupon_type(int coupon_type) {
        this.coupon_type = coupon_type;
    }

    /**
     * Doubles are compared with Double.compare, so NaN equals NaN and 0.0 differs from -0.0,
     * matching the bit patterns hashCode uses; getClass keeps subclasses from comparing equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Coupon coupon = (Coupon) o;

        if (coupon_id != coupon.coupon_id) return false;
        if (Double.compare(coupon.discount_absolute, discount_absolute) != 0) return false;
        if (Double.compare(coupon.discount_percentage, discount_percentage) != 0) return false;
        if (start_time != coupon.start_time) return false;
        if (end_time != coupon.end_time) return false;
        if (coupon_type != coupon.coupon_type) return false;
        if (discount_type != coupon.discount_type) return false;
        if (color != coupon.color) return false;
        if (clickable != coupon.clickable) return false;
        if (Double.compare(coupon.max_discount, max_discount) != 0) return false;
        if (oil_station_count != coupon.oil_station_count) return false;
        if (activation_status != coupon.activation_status) return false;
        if (title != null ? !title.equals(coupon.title) : coupon.title != null) return false;
        if (summary != null ? !summary.equals(coupon.summary) : coupon.summary != null)
            return false;
        if (background_image_url != null ? !background_image_url.equals(coupon.background_image_url) : coupon.background_image_url != null)
            return false;
        if (available_oil_station_name != null ? !available_oil_station_name.equals(coupon.available_oil_station_name) : coupon.available_oil_station_name != null)
            return false;
        return !(unavailable_description != null ? !unavailable_description.equals(coupon.unavailable_description) : coupon.unavailable_description != null);

    }

    /**
     * Folds the same 17 fields as equals with multiplier 31; each double's 64-bit pattern is
     * reduced to an int by xoring its two halves, and a null string adds 0.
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
}
