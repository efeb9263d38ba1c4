/*
 * Pairs one Goods with a chosen count and guards changes to that count against sold-out state,
 * buy_amount_max and inventory.
 */
package cn.briletia.oil.model;

import java.io.Serializable;

public class GoodsOrderItem implements Serializable {

    private static final long serialVersionUID = 2479693280135070176L;
    private Goods item;
    private int count;

    public boolean countCanDown() {
        return count > 0 && item != null && !item.isSold_out();
    }

    public boolean countCanUp() {
        // Both limits are exclusive. With buy_amount_max 5, inventory 3 and count 3, the count
        // cannot rise.
        return item != null && !item.isSold_out() && count < item.getBuy_amount_max() && count < item.getInventory();
    }

    /**
     * Returns whether the count changed. setCount bypasses these checks.
     */
    public boolean countDownIfPossible() {
        boolean canDown = countCanDown();
        if (canDown) {
            count--;
        }
        return canDown;
    }

    public boolean countUpIfPossible() {
        boolean canUp = countCanUp();
        if (canUp) {
            count++;
        }
        return canUp;
    }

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

}
