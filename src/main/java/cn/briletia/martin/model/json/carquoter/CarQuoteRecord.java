/*
 * Serializable history entry with an id, creation time and summary text, compared by value so
 * duplicates can be found through sets or list lookups.
 */
package cn.briletia.martin.model.json.carquoter;

import java.io.Serializable;

public class CarQuoteRecord implements Serializable {

    private static final long serialVersionUID = 7415257024541705754L;
    private int create_time;
    private int record_id;
    private String summary;

    public int getCreate_time() {
        return create_time;
    }

    public int getRecord_id() {
        return record_id;
    }

    public String getSummary() {
        return summary;
    }

    public void setCreate_time(int create_time) {
        this.create_time = create_time;
    }

    public void setRecord_id(int record_id) {
        this.record_id = record_id;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * Two records are equal only when id, creation time and summary all match, a null summary
     * equalling only another null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CarQuoteRecord that = (CarQuoteRecord) o;

        if (record_id != that.record_id) return false;
        if (create_time != that.create_time) return false;
        if (summary != null ? !summary.equals(that.summary) : that.summary != null) return false;
        return true;
    }

    /**
     * Same three fields as equals; e.g. id 1, null summary and time 5 give 31*(31*1+0)+5 = 966.
     */
    @Override
    public int hashCode() {
        int result = record_id;
        result = 31 * result + (summary != null ? summary.hashCode() : 0);
        result = 31 * result + create_time;
        return result;
    }


}
