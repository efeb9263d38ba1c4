/*
 * Serializable price range in units shown as 万, where a negative bound means no limit on that
 * side. toString turns the pair into a display label, name() returns that same label, and equality
 * and hashing use both bounds.
 */
package cn.briletia.martin.model.json.carquoter;

import cn.briletia.martin.widget.BaseListActivity;

import java.io.Serializable;

/**
 * 价格区间model
 */
public class CarQuotePriceInterval implements BaseListActivity, Serializable {


    private static final long serialVersionUID = -7538394227334122027L;
    // 如果负数，表示不限
    private int minimum;
    private int maximum;

    public CarQuotePriceInterval(int minimum, int maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public int getMaximum() {
        return maximum;
    }

    public int getMinimum() {
        return minimum;
    }

    public void setMaximum(int maximum) {
        this.maximum = maximum;
    }

    public void setMinimum(int minimum) {
        this.minimum = minimum;
    }

    @Override
    public String name() {
        return toString();
    }

    @Override
    public String toString() {
        // Examples: (-1,-1) gives the unlimited label, (-1,10) gives 10万内, (20,-1) gives 20万起,
        // (10,20) gives 10-20万; zero is a real bound, so (0,10) prints 0-10万.
        if (minimum < 0 && maximum < 0) {
            return "不限价格";
        }

        if (minimum < 0) {
            return String.format("%d万内", maximum);
        }

        if (maximum < 0) {
            return String.format("%d万起", minimum);
        }

        return String.format("%d-%d万", minimum, maximum);
    }

    @Override
    public int hashCode() {
        // (10,20) hashes to 31*10+20 = 330.
        int result = minimum;
        result = 31 * result + maximum;
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CarQuotePriceInterval that = (CarQuotePriceInterval) o;

        if (minimum != that.minimum) return false;
        if (maximum != that.maximum) return false;

        return true;
    }
}
