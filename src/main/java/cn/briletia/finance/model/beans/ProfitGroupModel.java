/*
 * Groups ProfitItemModel entries under the mounth string together with a double amount, as a
 * serializable value. getIncome_info and setIncome_info read and write the data list rather than a
 * field of that name.
 */
package cn.briletia.finance.model.beans;

import java.io.Serializable;
import java.util.List;

public class ProfitGroupModel implements Serializable {
    private double income_money;
    private String mounth;

    private List<ProfitItemModel> data;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ProfitGroupModel that = (ProfitGroupModel) o;
        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, so equality
        // follows the same bits that hashCode reads.
        if (Double.compare(that.income_money, income_money) != 0) return false;
        if (mounth != null ? !mounth.equals(that.mounth) : that.mounth != null) return false;
        return data != null ? data.equals(that.data) : that.data == null;
    }

    public List<ProfitItemModel> getIncome_info() {
        return data;
    }

    public double getIncome_money() {
        return income_money;
    }

    public String getMounth() {
        return mounth;
    }


    @Override
    public int hashCode() {
        int result;
        long temp;
        // The hash starts from mounth rather than the amount, then folds in the amount's bits
        // (high half XOR low half), then the list; this order changes the value but not its
        // consistency with equals.
        result = mounth != null ? mounth.hashCode() : 0;
        temp = Double.doubleToLongBits(income_money);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }

    public void setIncome_info(List<ProfitItemModel> data) {
        this.data = data;
    }

    public void setIncome_money(double income_money) {
        this.income_money = income_money;
    }

    public void setMounth(String mounth) {
        this.mounth = mounth;
    }
}
