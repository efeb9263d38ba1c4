/*
 * Enumerates order categories, each carrying a fixed integer code that getValue returns; the codes
 * are not contiguous, and 9 is unused.
 */
package cn.briletia.account.model.beans.order;

public enum OrderType
{
	Prepay(1),
	Withdraw(2),
	TransferOut(3),
	Oil(4),
	OilPrepayCard(5),
	Goods(6),
	ViolationPayment(7),
	TicketPayment(8),
	Maintenance(10),
	Insurance(11),
	CarSaleCashback(12),
	Kalading(13),
	Coupon(14);//卡劵包

	private int value;

	OrderType(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}
}
