/*
 * Four coupon states, each carrying a fixed integer code returned by getValue().
 */
package cn.briletia.oil.model;

public enum OilCouponStatus {
    LOADING(-1), NEW(0), APPLIED(1), USED(2);

    private final int value;
    OilCouponStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
