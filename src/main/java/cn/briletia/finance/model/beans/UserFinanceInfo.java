/*
 * Holds a user's investment totals as four doubles plus two lists of Agent entries, with value
 * equality, hashing and a readable toString over all six fields.
 */
package cn.briletia.finance.model.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 用户的金融平台投资信息
 */
public class UserFinanceInfo implements Serializable {

    /**
     * The totals start at 0.0 on a new object and are stored exactly as set, with no rounding.
     */
    private double income_all;  //累计盈利
    private double price_all;
    private double investment_all;  //累计投资
    private double investment_continue; //在途投资

    /**
     * Both lists are held by reference as set and may be null; they compare through List.equals,
     * which depends on Agent's own equals.
     */
    private List<Agent> not_investment_agent;   //未投资的代理商
    private List<Agent> investment_agent;       //已投资代理商

    /**
     * Uses Double.compare instead of ==, so NaN equals NaN while 0.0 and -0.0 are different; only
     * the exact same runtime class can match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserFinanceInfo that = (UserFinanceInfo) o;

        if (Double.compare(that.income_all, income_all) != 0) return false;
        if (Double.compare(that.price_all, price_all) != 0) return false;
        if (Double.compare(that.investment_all, investment_all) != 0) return false;
        if (Double.compare(that.investment_continue, investment_continue) != 0) return false;
        if (not_investment_agent != null ? !not_investment_agent.equals(that.not_investment_agent) : that.not_investment_agent != null)
            return false;
        return investment_agent != null ? investment_agent.equals(that.investment_agent) : that.investment_agent == null;

    }

    /**
     * Each double goes through the same bit folding as Double.hashCode: its 64 bits are xor-ed
     * with their upper half and cut to an int. For 0.0 the term is 0; for -0.0 the bits
     * 0x8000000000000000 fold to 0x80000000, so the two zeros hash apart, as they compare in
     * equals.
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        temp = Double.doubleToLongBits(income_all);
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(price_all);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(investment_all);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(investment_continue);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        // A null list adds 0 to the result.
        result = 31 * result + (not_investment_agent != null ? not_investment_agent.hashCode() : 0);
        result = 31 * result + (investment_agent != null ? investment_agent.hashCode() : 0);
        return result;
    }

    public double getIncome_all() {
        return income_all;
    }

    public void setIncome_all(double income_all) {
        this.income_all = income_all;
    }

    public List<Agent> getInvestment_agent() {
        return investment_agent;
    }

    public void setInvestment_agent(List<Agent> investment_agent) {
        this.investment_agent = investment_agent;
    }

    public double getInvestment_all() {
        return investment_all;
    }

    public void setInvestment_all(double investment_all) {
        this.investment_all = investment_all;
    }

    public double getInvestment_continue() {
        return investment_continue;
    }

    public void setInvestment_continue(double investment_continue) {
        this.investment_continue = investment_continue;
    }

    public List<Agent> getNot_investment_agent() {
        return not_investment_agent;
    }

    public void setNot_investment_agent(List<Agent> not_investment_agent) {
        this.not_investment_agent = not_investment_agent;
    }

    public double getPrice_all() {
        return price_all;
    }

    public void setPrice_all(double price_all) {
        this.price_all = price_all;
    }

    /**
     * The lists are printed through their own toString, so a null list appears as the text null.
     */
    @Override
    public String toString() {
        return "UserFinanceInfo{" +
                "income_all=" + income_all +
                ", price_all=" + price_all +
                ", investment_all=" + investment_all +
                ", investment_continue=" + investment_continue +
                ", not_investment_agent=" + not_investment_agent +
                ", investment_agent=" + investment_agent +
                '}';
    }
}
