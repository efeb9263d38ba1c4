/*
 * Pairs a fuel name with its market price; OilPriceList searches a list of these by name.
 */
package cn.briletia.martin.model.json.oil;

import java.io.Serializable;

public class OilPrice implements Serializable {
	private static final long serialVersionUID = -6920377422634279150L;
	private double market_price;
	private String oil_name;

	public double getMarket_price() {
		return market_price;
	}

	public String getOil_name() {
		return oil_name;
	}

	public void setMarket_price(double market_price) {
		this.market_price = market_price;
	}

	public void setOil_name(String oil_name) {
		this.oil_name = oil_name;
	}
}
