/*
 * Maps the four coupon kinds to the integer codes 0 through 3 returned by getValue.
 */
package cn.briletia.martin.model.beans.oil.pay;

public enum OilCouponType {

	CASH_COUPON(0), // 立减券

	DISCOUNT(1), // 折扣券

	COLLECTION(2), // 收集券

	REFILL(3); // 返充券

	private final int value;

	OilCouponType(int value) {this.value = value;}

	public int getValue() {
		return value;
	}

}
