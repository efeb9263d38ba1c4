/*
 * Wraps a list of order records with a city id and a max_id value, using plain getters and setters
 * with no logic.
 */
package cn.briletia.martin.model.json.oil;

import java.io.Serializable;
import java.util.List;

public class OilOderRecordsResp implements Serializable {
    private int max_id;
    /**
     * Stored as given, and null when never set.
     */
    private List<OilOrderRecord> records;
    private int city_id;

    public int getCity_id() {
        return city_id;
    }

    public int getMax_id() {
        return max_id;
    }

    public List<OilOrderRecord> getRecords() {
        return records;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public void setMax_id(int max_id) {
        this.max_id = max_id;
    }

    public void setRecords(List<OilOrderRecord> records) {
        this.records = records;
    }
}
