/*
 * Holds a serializable batch of order records with a max id and a city id. With no declared
 * serialVersionUID, the JVM derives one from the class structure.
 */
package cn.briletia.oil.model;

import java.io.Serializable;
import java.util.List;

public class OilOderRecordsResp implements Serializable {

	private int max_id;
	private int city_id;
	private List<OilOrderRecord> records;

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
