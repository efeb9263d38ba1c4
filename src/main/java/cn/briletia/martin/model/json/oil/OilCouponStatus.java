/*
 * Pairs each coupon status with an integer code, from -1 for LOADING up to 2 for USED.
 */
package cn.briletia.martin.model.json.oil;

/**
 * LOADING 用于界面显示，非服务器返回
 * 
 */
public enum OilCouponStatus {
	LOADING(-1),
	/**服务器返回的，未领取*/
	NEW(0),
	/**服务器返回的，已申请*/
	APPLIED(1),
	/**服务器返回的，已使用*/
	USED(2);

	private final int value;

	private OilCouponStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
