/*
 * Serializable price entry for one oil: short name, full name, market price as a double, and unit
 * text. It has no equals or hashCode, so lists compare entries by identity.
 */
package cn.briletia.martin.model.beans.oil.pay;

import java.io.Serializable;

public class OilPrice implements Serializable {

	private static final long serialVersionUID = -6920377422634279150L;
	/**
	 * OilPriceList finds entries by full_oil_name, not by this field.
	 */
	private String oil_name;
	private double market_price;
	private String full_oil_name;
	private String unit;

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getFull_oil_name() {
		return full_oil_name;
	}

	public void setFull_oil_name(String full_oil_name) {
		this.full_oil_name = full_oil_name;
	}

	public String getOil_name() {
		return oil_name;
	}

	public void setOil_name(String oil_name) {
		this.oil_name = oil_name;
	}

	public double getMarket_price() {
		return market_price;
	}

	public void setMarket_price(double market_price) {
		this.market_price = market_price;
	}
}
