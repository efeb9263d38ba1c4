/*
 * Describes one sellable goods item: id, name, type, image, prices, sold count, sold-out flag, two
 * purchase limits and inventory. equals and hashCode both use nine of the eleven fields.
 * buy_amount_max and inventory are left out of both, so two items that differ only in those two
 * values compare equal and share a hash. GoodsOrderItem reads sold_out, buy_amount_max and
 * inventory to decide whether a quantity may change.
 */
package cn.briletia.oil.model;

import java.io.Serializable;

public class Goods implements Serializable {

    private static final long serialVersionUID = 4385134320094011170L;
    private int goods_id;
    private String name;
    private int goods_type;
    private String image_url;
    private boolean sold_out;
    private double weiche_price;
    private double original_price;
    private int sold;
    /**
     * Takes part in equals and hashCode; buy_amount_max below does not.
     */
    private int buy_amount_limit;
    /**
     * Used by GoodsOrderItem.countCanUp as an exclusive upper bound on the chosen count, together
     * with inventory.
     */
    private int buy_amount_max;
    /**
     * Also a ceiling in GoodsOrderItem.countCanUp: a count may only rise while it stays below this
     * value.
     */
    private int inventory;

    /**
     * Equal only for exactly the same runtime class with matching id, type, sold_out, both prices,
     * sold, buy_amount_limit, name and image_url.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Goods goods = (Goods) o;

        if (goods_id != goods.goods_id) {
            return false;
        }
        if (goods_type != goods.goods_type) {
            return false;
        }
        if (sold_out != goods.sold_out) {
            return false;
        }
        // Double.compare keeps equality in line with the doubleToLongBits hashing below, including
        // NaN and -0.0.
        if (Double.compare(goods.weiche_price, weiche_price) != 0) {
            return false;
        }
        if (Double.compare(goods.original_price, original_price) != 0) {
            return false;
        }
        if (sold != goods.sold) {
            return false;
        }
        if (buy_amount_limit != goods.buy_amount_limit) {
            return false;
        }
        // Null-tolerant: two null names match, and null against a name does not.
        if (name != null ? !name.equals(goods.name) : goods.name != null) {
            return false;
        }
        return image_url != null ? image_url.equals(goods.image_url) : goods.image_url == null;

    }

    public int getBuy_amount_limit() {
        return buy_amount_limit;
    }

    public int getBuy_amount_max() {
        return buy_amount_max;
    }

    public int getGoods_id() {
        return goods_id;
    }

    public int getGoods_type() {
        return goods_type;
    }

    public String getImage_url() {
        return image_url;
    }

    public int getInventory() {
        return inventory;
    }

    public String getName() {
        return name;
    }

    public double getOriginal_price() {
        return original_price;
    }

    public int getSold() {
        return sold;
    }

    public double getWeiche_price() {
        return weiche_price;
    }

    /**
     * Uses the same nine fields as equals, in a fixed order with the 31 multiplier, so equal items
     * always hash alike. A field added to one method must be added to the other.
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        result = goods_id;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + goods_type;
        result = 31 * result + (image_url != null ? image_url.hashCode() : 0);
        result = 31 * result + (sold_out ? 1 : 0);
        // Folds the 64-bit pattern of the price into an int by XORing its high and low halves.
        temp = Double.doubleToLongBits(weiche_price);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(original_price);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + sold;
        result = 31 * result + buy_amount_limit;
        return result;
    }

    public boolean isSold_out() {
        return sold_out;
    }

    public void setBuy_amount_limit(int buy_amount_limit) {
        this.buy_amount_limit = buy_amount_limit;
    }

    public void setBuy_amount_max(int buy_amount_max) {
        this.buy_amount_max = buy_amount_max;
    }

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
    }

    public void setGoods_type(int goods_type) {
        this.goods_type = goods_type;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setInventory(int inventory) {
        this.inventory = inventory;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOriginal_price(double original_price) {
        this.original_price = original_price;
    }

    public void setSold(int sold) {
        this.sold = sold;
    }

    /**
     * Changing this flag affects equality and, through GoodsOrderItem, blocks both raising and
     * lowering a count.
     */
    public void setSold_out(boolean sold_out) {
        this.sold_out = sold_out;
    }

    public void setWeiche_price(double weiche_price) {
        this.weiche_price = weiche_price;
    }

}
