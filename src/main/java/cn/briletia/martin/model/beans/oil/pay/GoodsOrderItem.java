/*
 * One goods line with a count. Steps up and down are allowed only as the goods' sold-out flag,
 * purchase cap and inventory permit.
 */
package cn.briletia.martin.model.beans.oil.pay;

import java.io.Serializable;

public class GoodsOrderItem implements Serializable {

	private static final long serialVersionUID = 2479693280135070176L;
	private Goods item;
	private int count;

	public Goods getItem() {
		return item;
	}

	public void setItem(Goods item) {
		this.item = item;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * 可以加1时将数量加1，返回是否可以加1
	 */
	public boolean countUpIfPossible() {
		boolean can_up = countCanUp();
		if (can_up) {
			count++;
		}
		return can_up;
	}

	public boolean countDownIfPossible() {
		boolean can_down = countCanDown();
		if (can_down) {
			count--;
		}
		return can_down;
	}

	/**
	 * Allowed only while count is below both the purchase cap and the inventory. For example,
	 * buy_amount_max 3 and inventory 2 stop the count at 2.
	 */
	public boolean countCanUp() {
		return item != null && !item.isSold_out() && count < item.getBuy_amount_max() && (count < item.getInventory());
	}

	/**
	 * Stops at zero and never goes negative, and goods marked sold out can't be stepped down.
	 */
	public boolean countCanDown() {
		return count > 0 && item != null && !item.isSold_out();
	}

}
