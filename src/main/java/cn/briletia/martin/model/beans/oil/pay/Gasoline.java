/*
 * Describes one fuel product at a station: its label, several price figures, per-gun discount
 * limits, the gun numbers, a unit and a fuel-type code. The type is stored as an int but read back
 * as the nested OilType enum. fullOilName uses that type to decide whether to append the unit to
 * the label.
 */
package cn.briletia.martin.model.beans.oil.pay;

import java.io.Serializable;

/**
 * 加油站中的油枪信息
 */
public class Gasoline implements Serializable {
	private static final long serialVersionUID = -7397853859807125992L;
	private String oil_name;// 油枪标签
	private double market_price;
    private double weiche_price;
	private double station_price;  // 出油价格
    private String weiche_price_summary;

	private double max_oil_discount_amount; // 单枪限额
	private double max_month_oil_discount_amount; // 单枪月限额
	private String[] device_nums; //枪号
	/**
	 * Raw code set through setOil_type and read back only through OilType.valueOf, so any value
	 * other than 0 or 1 shows up as PETROL.
	 */
	private int oil_type;
    private String unit;
    private double normal_price;
	
	public OilType getOil_type() {
		return OilType.valueOf(oil_type);
	}

	public void setOil_type(int oil_type) {
		this.oil_type = oil_type;
	}
	
	public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public double getNormal_price() {
        return normal_price;
    }

    public void setNormal_price(double normal_price) {
        this.normal_price = normal_price;
    }

    public double getMax_month_oil_discount_amount() {
		return max_month_oil_discount_amount;
	}
	public void setMax_month_oil_discount_amount(
			double max_month_oil_discount_amount) {
		this.max_month_oil_discount_amount = max_month_oil_discount_amount;
	}
	
	public String getOil_name() {
		return oil_name;
	}

	/**
	 * Only the GAS code 1 gets the unit in parentheses: label "X" with unit "kg" gives "X(kg)",
	 * and a null unit is joined as the text "null". Every other code returns the label alone.
	 */
	public String fullOilName() {
		if (oil_type == OilType.GAS.getValue()) {
			return oil_name + "(" + unit + ")";
		} else {
			return oil_name;
		}
	}
	public void setOil_name(String oil_gun_tag) {
		this.oil_name = oil_gun_tag;
	}
	public double getMarket_price() {
		return market_price;
	}
	public void setMarket_price(double oil_price) {
		this.market_price = oil_price;
	}
	public double getStation_price() {
		return station_price;
	}
	public void setStation_price(double station_price) {
		this.station_price = station_price;
	}
	public double getWeiche_price() {
		return weiche_price;
	}
	public void setWeiche_price(double weiche_price) {
		this.weiche_price = weiche_price;
	}

	/**
	 * Returns the stored array itself, so a caller that changes its elements changes this object.
	 */
	public String[] getDevice_nums() {
		return device_nums;
	}

	public void setDevice_nums(String[] device_nums) {
		this.device_nums = device_nums;
	}

	public double getMax_oil_discount_amount() {
		return max_oil_discount_amount;
	}
	
	public void setMax_oil_discount_amount(double max_oil_discount_amount) {
		this.max_oil_discount_amount = max_oil_discount_amount;
	}

    public String getWeiche_price_summary() {
        return weiche_price_summary;
    }

    public void setWeiche_price_summary(String weiche_price_summary) {
        this.weiche_price_summary = weiche_price_summary;
    }

    public enum OilType {
		PETROL(0),
		GAS(1);

		private int value;

		private OilType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Overloads the enum's built-in valueOf(String) with an int lookup. Unknown codes such as
		 * 2 or -1 fall to the default and return PETROL rather than throwing.
		 */
		public static OilType valueOf(int value) {
			switch (value) {
				case 0:
					return PETROL;
				case 1:
					return GAS;
				default:
					return PETROL;
			}
		}
	}
}
