/*
 * Serializable holder for three filter lists: grouped conditions, price conditions and order
 * conditions, each exposed through a plain getter and setter pair.
 */
package cn.briletia.newcar.model;

import java.io.Serializable;
import java.util.List;

public class ConditionGroups implements Serializable {
    private static final long serialVersionUID = 2085249597864354303L;
    /**
     * Each list starts null until its setter runs, since neither the constructor nor a field
     * initializer creates it, so callers reading a getter must handle null.
     */
    private List<ConditionGroup> conditionGroups;
    private List<Condition> priceCondition;
    private List<Condition> orderCondition;

    public ConditionGroups(){}

    public List<ConditionGroup> getConditionGroups() {
        return conditionGroups;
    }

    public List<Condition> getOrderCondition() {
        return orderCondition;
    }

    public List<Condition> getPriceCondition() {
        return priceCondition;
    }

    public void setConditionGroups(List<ConditionGroup> conditionGroups) {
        this.conditionGroups = conditionGroups;
    }

    public void setOrderCondition(List<Condition> orderCondition) {
        this.orderCondition = orderCondition;
    }

    public void setPriceCondition(List<Condition> priceCondition) {
        this.priceCondition = priceCondition;
    }
}
