/*
 * Four coupon kinds, each mapped to a fixed integer code, 0 through 3.
 */
package cn.briletia.oil.model;

public enum OilCouponType {
    CASH_COUPON(0), DISCOUNT(1), COLLECTION(2), REFILL(3);

    private final int value;
    OilCouponType(int value) { this.value = value; }

    public int getValue() {
        return value;
    }
}
