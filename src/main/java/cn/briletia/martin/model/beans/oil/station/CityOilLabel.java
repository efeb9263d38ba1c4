/*
 * Pairs a city id with an array of oil names and an OilPriceList, exposing the names as a List.
 */
package cn.briletia.martin.model.beans.oil.station;

import cn.briletia.martin.model.beans.oil.pay.OilPriceList;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class CityOilLabel implements Serializable {
	private static final long serialVersionUID = 1L;

	private int city_id;
	private String[] oil_names;
	private OilPriceList oil_prices;
	public int getCity_id() {
		return city_id;
	}
	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}
	/**
	 * Arrays.asList wraps the stored array without copying: set() writes through and add() throws.
	 * A null array throws a NullPointerException here.
	 */
	public List<String> getOil_names() {
		return Arrays.asList(oil_names);
	}
	public void setOil_names(String[] oil_names) {
		this.oil_names = oil_names;
	}
	public OilPriceList getOil_prices() {
		return oil_prices;
	}
	public void setOil_prices(OilPriceList oil_prices) {
		this.oil_prices = oil_prices;
	}
	
}
