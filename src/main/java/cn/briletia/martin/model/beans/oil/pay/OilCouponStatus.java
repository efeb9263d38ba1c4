/*
 * Maps each coupon state (loading, new, applied, used) to its integer code, with loading as -1.
 */
package cn.briletia.martin.model.beans.oil.pay;

public enum OilCouponStatus {

	LOADING(-1), // (正在加载)

	NEW(0), // (新卡)

	APPLIED(1), // (已申领)

	USED(2); // (已使用)

	private final int value;

	OilCouponStatus(int value) { this.value = value; }

	public int getValue() {
		return value;
	}

}
