/*
 * Describes one violation ticket: its type, address, time, fine, penalty points, service fee, an
 * acceptable flag, a spot-ticket flag and an optional FakeCoupon. ViolationTicketsInfo holds a
 * list of these, and its equality rests on the equals defined here. Value equality and hashing
 * cover all ten instance fields.
 */
package cn.briletia.martin.model.beans.violation.vio;

import java.io.Serializable;

public class ViolationTicket implements Serializable {
    private static final long serialVersionUID = -4532421390903958662L;
    private int violation_id;
    private String violation_type;
    private String violation_address;
    private long violation_time;  //时间戳
    private double violation_fine; //罚款
    private int violation_points; //扣分
    /**
     * Kept separate from violation_fine; this class never adds the two, so any total is computed
     * elsewhere.
     */
    private double service_fee;
    private boolean acceptable;
    /**
     * Unlike the other fields this one is public, so it can be read or written directly as well as
     * through isSpot_ticket and setSpot_ticket.
     */
    public boolean spot_ticket;
    private FakeCoupon coupon;

    public FakeCoupon getCoupon() {
        return coupon;
    }

    public void setCoupon(FakeCoupon coupon) {
        this.coupon = coupon;
    }

    public int getViolation_id() {
        return violation_id;
    }

    public void setViolation_id(int violation_id) {
        this.violation_id = violation_id;
    }

    public String getViolation_type() {
        return violation_type;
    }

    public void setViolation_type(String violation_type) {
        this.violation_type = violation_type;
    }

    public String getViolation_address() {
        return violation_address;
    }

    public void setViolation_address(String violation_address) {
        this.violation_address = violation_address;
    }

    public long getViolation_time() {
        return violation_time;
    }

    public void setViolation_time(long violation_time) {
        this.violation_time = violation_time;
    }

    public double getViolation_fine() {
        return violation_fine;
    }

    public void setViolation_fine(double violation_fine) {
        this.violation_fine = violation_fine;
    }

    public int getViolation_points() {
        return violation_points;
    }

    public void setViolation_points(int violation_points) {
        this.violation_points = violation_points;
    }

    public double getService_fee() {
        return service_fee;
    }

    public void setService_fee(double service_fee) {
        this.service_fee = service_fee;
    }

    public boolean isAcceptable() {
        return acceptable;
    }

    public void setAcceptable(boolean acceptable) {
        this.acceptable = acceptable;
    }

    public boolean isSpot_ticket() {
        return spot_ticket;
    }

    public void setSpot_ticket(boolean spot_ticket) {
        this.spot_ticket = spot_ticket;
    }

    /**
     * Doubles are compared with Double.compare rather than ==, so NaN equals NaN and 0.0 differs
     * from -0.0, matching the bit-based hash below. The coupon is compared with its own equals.
     * FakeCoupon does not override it, so two tickets holding separate coupon objects with the
     * same data are unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ViolationTicket that = (ViolationTicket) o;

        if (violation_id != that.violation_id) return false;
        if (violation_time != that.violation_time) return false;
        if (Double.compare(that.violation_fine, violation_fine) != 0) return false;
        if (violation_points != that.violation_points) return false;
        if (Double.compare(that.service_fee, service_fee) != 0) return false;
        if (acceptable != that.acceptable) return false;
        if (spot_ticket != that.spot_ticket) return false;
        if (violation_type != null ? !violation_type.equals(that.violation_type) : that.violation_type != null)
            return false;
        if (violation_address != null ? !violation_address.equals(that.violation_address) : that.violation_address != null)
            return false;
        return !(coupon != null ? !coupon.equals(that.coupon) : that.coupon != null);

    }

    /**
     * Uses the same fields as equals, each folded in with a factor of 31. The long time and each
     * double's bit pattern are reduced to an int by XORing high and low halves; a time of
     * 0x100000002 gives 2 ^ 1 = 3. A non-null coupon adds its identity-based hash, so the result
     * is stable only while the same coupon object is kept.
     */
    @Override
    public int hashCode() {
        int result = violation_id;
        result = 31 * result + (violation_type != null ? violation_type.hashCode() : 0);
        result = 31 * result + (violation_address != null ? violation_address.hashCode() : 0);
        result = 31 * result + (int) (violation_time ^ (violation_time >>> 32));
        // One scratch long is reused for both doubles' bit patterns.
        long temp;
        temp = Double.doubleToLongBits(violation_fine);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + violation_points;
        temp = Double.doubleToLongBits(service_fee);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (acceptable ? 1 : 0);
        result = 31 * result + (spot_ticket ? 1 : 0);
        result = 31 * result + (coupon != null ? coupon.hashCode() : 0);
        return result;
    }

    /**
     * 假卡券
     */
    public static class FakeCoupon implements Serializable {
        private static final long serialVersionUID = 8703435420973252320L;
        /**
         * The coupon's id, title and deletion info are plain values. No equals or hashCode is
         * defined here, which is why ticket equality treats coupons by identity.
         */
        private int coupon_id;
        private String deleted_info;
        private String title;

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

        public String getDeleted_info() {
            return deleted_info;
        }

        public void setDeleted_info(String deleted_info) {
            this.deleted_info = deleted_info;
        }
    }
}
