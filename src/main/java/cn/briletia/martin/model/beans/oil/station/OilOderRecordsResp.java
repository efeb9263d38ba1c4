/*
 * A serializable response holding a list of order records together with a city id and an int
 * max_id.
 */
package cn.briletia.martin.model.beans.oil.station;

import java.io.Serializable;
import java.util.List;

public class OilOderRecordsResp implements Serializable{

    private List<OilOrderRecord> records;
    private int city_id;
    private int max_id;


    /**
     * Returns the stored list, which is null until set.
     */
    public List<OilOrderRecord> getRecords() {
        return records;
    }

    public void setRecords(List<OilOrderRecord> records) {
        this.records = records;
    }

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public int getMax_id() {
        return max_id;
    }

    public void setMax_id(int max_id) {
        this.max_id = max_id;
    }
}
