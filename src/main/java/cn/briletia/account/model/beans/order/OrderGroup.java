/*
 * Order groups with fixed int codes 1 to 6, and 10 for OTHER. valueOf(int) maps any unlisted code
 * to OTHER, and getName returns a fixed display label for each group.
 */
package cn.briletia.account.model.beans.order;

public enum OrderGroup {
	ACCOUNT(1), OIL(2), VIOLATION_PAYMENT(3), SHOPPING(4), DIANPING(5), WASH_CARD(6), OTHER(10);
	
	private int value;
	
	private OrderGroup(int value){
		this.value = value;
	}

	public static String getName(OrderGroup group) {
		String result;
		// Switching on a null group throws NullPointerException. OTHER shares the default label.
		switch (group) {
		case ACCOUNT:
			result = "余额";
			break;
		case OIL:
			result = "加油";
			break;
		case VIOLATION_PAYMENT:
			result = "缴费";
			break;
		case SHOPPING:
			result = "商城";
			break;
		case DIANPING:
			result = "养车";
			break;
		case WASH_CARD:
			result = "特惠卡";
			break;
		default:
			result = "其他";
			break;
		}
		
		return result;	
	}
	
	public int getValue() {
		return value;
	}
	
	public static OrderGroup valueOf(int value){
		// Starts at OTHER, so code 10, 0 and any other unmatched value fall through to it.
		OrderGroup result = OTHER;
		switch(value){
		case 1:
			result = ACCOUNT;
			break;
		case 2:
			result = OIL;
			break;
		case 3:
			result = VIOLATION_PAYMENT;
			break;
		case 4:
			result = SHOPPING;
			break;
		case 5:
			result = DIANPING;
			break;
		case 6:
			result = WASH_CARD;
			break;
		}
	return result;	
	}
	
	
	
}
