/*
 * Holds one city's id with its oil names and an OilPriceList, as a serializable bean filled
 * through setters and read through getters.
 */
package cn.briletia.martin.model.json.oil;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class CityOilLabel implements Serializable {
	private static final long serialVersionUID = 1L;

	public int getCity_id() {
		return city_id;
	}

	/**
	 * Wraps the stored array in a fixed-size list backed by it, so set calls on the list write
	 * straight into the array.
	 */
	public List<String> getOil_names() {
		return Arrays.asList(oil_names);
	}

	public OilPriceList getOil_prices() {
		return oil_prices;
	}

	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}

	public void setOil_names(String[] oil_names) {
		this.oil_names = oil_names;
	}

	public void setOil_prices(OilPriceList oil_prices) {
		this.oil_prices = oil_prices;
	}

	private int city_id;
	private String[] oil_names;
	private OilPriceList oil_prices;
}
