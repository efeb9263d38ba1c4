/*
 * Pairs a Goods with a count and guards each change to it. Down needs a count above 0; up needs a
 * count below both buy_amount_max and inventory. Neither works with a null or sold-out item.
 */
package cn.briletia.martin.model.json.oil;

import java.io.Serializable;

public class GoodsOrderItem implements Serializable {
	private static final long serialVersionUID = 2479693280135070176L;
	private Goods item;
	private int count;
	
	public int getCount() {
		return count;
	}
	
	public Goods getItem() {
		return item;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setItem(Goods item) {
		this.item = item;
	}

	public boolean countCanDown() {
		return count > 0 && item != null && !item.isSold_out();
	}

	public boolean countCanUp() {
		if (item == null || item.isSold_out())
			return false;
		// With buy_amount_max 3 and inventory 2, a count of 2 stops here.
		if (count >= item.getBuy_amount_max() || count >= item.getInventory())
			return false;
		return true;
	}

	public boolean countDownIfPossible() {
		boolean can_down = countCanDown();
		if (can_down)
			count--;
		return can_down;
	}

	public boolean countUpIfPossible() {
		boolean can_up = countCanUp();
		if (can_up) {
			count++;
		}
		return can_up;
	}
}
