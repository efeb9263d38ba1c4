/*
 * Serializable bean for one violation ticket: its id, type, address, time, points, fine, service
 * fee, two flags and an optional nested FakeCoupon. Every field is set and read through plain
 * accessors with no checks. Nothing here combines the fine, the fee or the coupon into a total.
 */
package cn.briletia.martin.model.json;

import java.io.Serializable;

public class ViolationTicket implements Serializable {
    private static final long serialVersionUID = -4532421390903958662L;
    private boolean acceptable;
    private FakeCoupon coupon;
    /**
     * Money amounts here are doubles, so sums of them use binary floating point and may not equal
     * the exact decimal figure; for example, 0.1 + 0.2 gives 0.30000000000000004.
     */
    private double service_fee;
    /**
     * Declared public, so it can be read or written directly as well as through isSpot_ticket and
     * setSpot_ticket, and both paths reach the same value.
     */
    public boolean spot_ticket;
    private String violation_address;
    private double violation_fine;
    private int violation_id;
    private int violation_points;
    /**
     * A long with no unit or epoch stated here; it defaults to 0 when never set.
     */
    private long violation_time;
    private String violation_type;

    public FakeCoupon getCoupon() {
        return this.coupon;
    }

    public double getService_fee() {
        return this.service_fee;
    }

    public String getViolation_address() {
        return this.violation_address;
    }

    public double getViolation_fine() {
        return this.violation_fine;
    }

    public int getViolation_id() {
        return this.violation_id;
    }

    public int getViolation_points() {
        return this.violation_points;
    }

    public long getViolation_time() {
        return this.violation_time;
    }

    public String getViolation_type() {
        return this.violation_type;
    }

    public boolean isAcceptable() {
        return this.acceptable;
    }

    public boolean isSpot_ticket() {
        return this.spot_ticket;
    }

    public void setAcceptable(boolean b) {
        this.acceptable = b;
    }

    public void setCoupon(FakeCoupon c) {
        this.coupon = c;
    }

    public void setService_fee(double d) {
        this.service_fee = d;
    }

    public void setSpot_ticket(boolean b) {
        this.spot_ticket = b;
    }

    public void setViolation_address(String s) {
        this.violation_address = s;
    }

    public void setViolation_fine(double d) {
        this.violation_fine = d;
    }

    public void setViolation_id(int i) {
        this.violation_id = i;
    }

    public void setViolation_points(int i) {
        this.violation_points = i;
    }

    public void setViolation_time(long l) {
        this.violation_time = l;
    }

    public void setViolation_type(String s) {
        this.violation_type = s;
    }

    /**
     * A static nested type, so it can be created without a ViolationTicket. A null coupon field
     * means no instance was attached.
     */
    public static class FakeCoupon implements Serializable {
        private static final long serialVersionUID = 8703435420973252320L;
        private int coupon_id;
        private String deleted_info;
        private String title;

        public int getCoupon_id() {
            return coupon_id;
        }

        public String getDeleted_info() {
            return deleted_info;
        }

        public String getTitle() {
            return title;
        }

        public void setCoupon_id(int i) {
            coupon_id = i;
        }

        public void setDeleted_info(String s) {
            deleted_info = s;
        }

        public void setTitle(String s) {
            title = s;
        }
    }
}
