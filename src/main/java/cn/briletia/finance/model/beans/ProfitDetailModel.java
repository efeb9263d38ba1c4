/*
 * Holds a double total and a list of ProfitGroupModel groups as a serializable value;
 * getTotal_profit and getProfit_groups read the count and income_info fields, and the matching
 * setters write them.
 */
package cn.briletia.finance.model.beans;

import java.io.Serializable;
import java.util.List;

public class ProfitDetailModel implements Serializable {
    private double count;
    private List<ProfitGroupModel> income_info;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ProfitDetailModel model = (ProfitDetailModel) o;
        // Double.compare makes NaN equal NaN and tells 0.0 apart from -0.0, matching the bit
        // pattern that hashCode folds.
        if (Double.compare(model.count, count) != 0) return false;
        return income_info != null ? income_info.equals(model.income_info) : model.income_info == null;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit pattern of count into an int by XOR-ing its high and low halves, the
        // same way Double.hashCode does.
        long tmp = Double.doubleToLongBits(count);
        int result = (int) (tmp ^ (tmp >>> 32));
        result = 31 * result + (income_info != null ? income_info.hashCode() : 0);
        return result;
    }

    public List<ProfitGroupModel> getProfit_groups() {
        return income_info;
    }

    public double getTotal_profit() {
        return count;
    }

    public void setProfit_groups(List<ProfitGroupModel> income_info) {
        this.income_info = income_info;
    }

    public void setTotal_profit(double count) {
        this.count = count;
    }
}
