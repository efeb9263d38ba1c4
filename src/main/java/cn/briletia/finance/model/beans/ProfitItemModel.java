/*
 * Describes one profit entry as a serializable value: record and user ids, a double amount, a long
 * time, and strings for the project number, agent name and app key. equals and hashCode cover all
 * seven fields, so a difference in any one of them makes two entries unequal.
 */
package cn.briletia.finance.model.beans;

import java.io.Serializable;

public class ProfitItemModel implements Serializable {
    private int id;
    private int user_id;
    private double income_money;
    private String project_number;
    private String agent_name;
    private String app_key;
    /**
     * Stored as a long; hashCode folds its high 32 bits into the low ones, so times that differ
     * only above bit 31 still change the hash.
     */
    private long income_time;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProfitItemModel that = (ProfitItemModel) o;

        // The four numeric fields are checked before the three strings; the amount uses
        // Double.compare, so NaN matches NaN and 0.0 does not match -0.0.
        if (id != that.id) return false;
        if (user_id != that.user_id) return false;
        if (Double.compare(that.income_money, income_money) != 0) return false;
        if (income_time != that.income_time) return false;
        if (project_number != null ? !project_number.equals(that.project_number) : that.project_number != null)
            return false;
        if (agent_name != null ? !agent_name.equals(that.agent_name) : that.agent_name != null)
            return false;
        return app_key != null ? app_key.equals(that.app_key) : that.app_key == null;

    }

    @Override
    public int hashCode() {
        // Starts from id and multiplies by 31 before adding each following field, in the order
        // user_id, project_number, amount bits, time, agent_name, app_key; a null string adds 0.
        int result;
        long temp;
        result = id;
        result = 31 * result + user_id;
        result = 31 * result + (project_number != null ? project_number.hashCode() : 0);
        temp = Double.doubleToLongBits(income_money);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        // For income_time 1L<<32, XOR with its shifted top half gives (1L<<32)|1, and the int cast
        // keeps the low word, 1.
        result = 31 * result + (int) (income_time ^ (income_time >>> 32));
        result = 31 * result + (agent_name != null ? agent_name.hashCode() : 0);
        result = 31 * result + (app_key != null ? app_key.hashCode() : 0);
        return result;
    }

    public String getAgent_name() {
        return agent_name;
    }

    public String getApp_key() {
        return app_key;
    }

    public int getId() {
        return id;
    }

    public double getIncome_money() {
        return income_money;
    }

    public long getIncome_time() {
        return income_time;
    }

    public String getProject_number() {
        return project_number;
    }

    public int getUser_id() {
        return user_id;
    }


    public void setAgent_name(String agent_name) {
        this.agent_name = agent_name;
    }

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIncome_money(double income_money) {
        this.income_money = income_money;
    }

    public void setIncome_time(long income_time) {
        this.income_time = income_time;
    }

    public void setProject_number(String project_number) {
        this.project_number = project_number;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
