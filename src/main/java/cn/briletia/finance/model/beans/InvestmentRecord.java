/*
 * Describes one investment as a serializable value: a user id and a record id, a project number, a
 * float amount, a phone, a name, a long time and an int type. equals and hashCode both use all
 * eight fields, so two records match only when every field matches.
 */
package cn.briletia.finance.model.beans;

import java.io.Serializable;
import java.util.Objects;

public class InvestmentRecord implements Serializable {

    private int user_id;
    private String project_number;
    /**
     * Held as a float, so an amount keeps only about seven significant digits; for example,
     * 16777217 is stored as 16777216.
     */
    private float investment_money;
    private String phone;
    private long investment_time;
    private int investment_type;
    private int id;
    private String name;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof, so an instance of a subclass can compare equal, and null returns false.
        if (!(o instanceof InvestmentRecord)) return false;
        InvestmentRecord that = (InvestmentRecord) o;
        // Float.compare is used instead of ==, so NaN equals NaN and 0.0f differs from -0.0f,
        // which keeps equals consistent with the boxed Float hash used in hashCode.
        return getUser_id() == that.getUser_id() &&
                Float.compare(that.getInvestment_money(), getInvestment_money()) == 0 &&
                getInvestment_time() == that.getInvestment_time() &&
                getInvestment_type() == that.getInvestment_type() &&
                getId() == that.getId() &&
                Objects.equals(getProject_number(), that.getProject_number()) &&
                Objects.equals(getPhone(), that.getPhone()) &&
                Objects.equals(getName(), that.getName());
    }

    public int getId() {
        return id;
    }

    public float getInvestment_money() {
        return investment_money;
    }

    public long getInvestment_time() {
        return investment_time;
    }

    public int getInvestment_type() {
        return investment_type;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getProject_number() {
        return project_number;
    }

    public int getUser_id() {
        return user_id;
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes each primitive and combines the eight values in declaration order
        // with the 31 multiplier; a null string contributes 0.
        return Objects.hash(getUser_id(), getProject_number(), getInvestment_money(), getPhone(), getInvestment_time(), getInvestment_type(), getId(), getName());
    }


    public void setId(int id) {
        this.id = id;
    }

    public void setInvestment_money(float investment_money) {
        this.investment_money = investment_money;
    }

    public void setInvestment_time(long investment_time) {
        this.investment_time = investment_time;
    }

    public void setInvestment_type(int investment_type) {
        this.investment_type = investment_type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setProject_number(String project_number) {
        this.project_number = project_number;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
