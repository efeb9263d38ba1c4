/*
 * Pairs each coupon type with an integer code, numbered 0 to 3 in declaration order.
 */
package cn.briletia.martin.model.json.oil;

public enum OilCouponType {
	CASH_COUPON(0),
	DISCOUNT(1),
	COLLECTION(2),
	REFILL(3);
	
	private final int value;

    private OilCouponType(int value) {
        this.value = value;
    }
    
    public int getValue() {
        return value;
    }
}
