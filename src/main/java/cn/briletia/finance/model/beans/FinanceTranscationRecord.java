/*
 * Carries a count and a list of InvestmentRecord entries as a serializable value; the two are set
 * separately, so nothing here keeps count equal to the list size.
 */
package cn.briletia.finance.model.beans;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class FinanceTranscationRecord implements Serializable {

    private int count;
    private List<InvestmentRecord> investment_records;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FinanceTranscationRecord)) return false;
        FinanceTranscationRecord that = (FinanceTranscationRecord) o;
        // Equality needs the same count and an element-by-element equal list, and Objects.equals
        // treats two null lists as equal.
        return getCount() == that.getCount() &&
                Objects.equals(getInvestment_records(), that.getInvestment_records());
    }

    public int getCount() {
        return count;
    }

    public List<InvestmentRecord> getInvestment_records() {
        return investment_records;
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes count before combining it, and uses the same two values that equals
        // compares.
        return Objects.hash(getCount(), getInvestment_records());
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setInvestment_records(List<InvestmentRecord> investment_records) {
        this.investment_records = investment_records;
    }
}
