/*
 * Holds one financing record as a serializable value, made of a phone string, a content string and
 * an int creation time, and compares it on all three fields.
 */
package cn.briletia.finance.model.beans;

import java.io.Serializable;

//融资记录

public class FinancingRecord implements Serializable{

    private static final long serialVersionUID = 6755668990816955685L;

    private String phone;
    private String financing_content;
    private int create_time;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FinancingRecord that = (FinancingRecord) o;

        // The int is checked before the strings; each string is compared null-safely, so null
        // equals only null.
        if (create_time != that.create_time) return false;
        if (phone != null ? !phone.equals(that.phone) : that.phone != null) return false;
        return financing_content != null ? financing_content.equals(that.financing_content) : that.financing_content == null;

    }

    @Override
    public int hashCode() {
        // Starts from create_time and folds in each string with the 31 multiplier; for example,
        // create_time 5 with both strings null gives 31*(31*5+0)+0 = 4805.
        int result = create_time;
        result = 31 * result + (phone != null ? phone.hashCode() : 0);
        result = 31 * result + (financing_content != null ? financing_content.hashCode() : 0);
        return result;
    }

    public int getCreate_time() {
        return create_time;
    }

    public String getFinancing_content() {
        return financing_content;
    }

    public String getPhone() {
        return phone;
    }

    public void setCreate_time(int create_time) {
        this.create_time = create_time;
    }

    public void setFinancing_content(String financing_content) {
        this.financing_content = financing_content;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
