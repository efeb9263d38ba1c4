/*
 * Holds the data for one vehicle model in a quote: identity, type name, image, price range, guide
 * price as text and as a number, year, gearbox, power, displacement, garage flag, price cut, a
 * count and two bottom buttons. It has only the implicit no-argument constructor and plain
 * accessors, and no equals or hashCode, so two instances are equal only when they are the same
 * object.
 */
package cn.briletia.martin.model.beans.life.quote;

import java.io.Serializable;

public class CarQuoteVehicleModel implements Serializable
{
	private static final long serialVersionUID = 4976930766548656106L;
	
	private int vehicle_model_id;
	private String name;
	private String vehicle_type_name;
	private String image_url;
	/**
	 * 最低价
	 */
	private double min_price;
	/**
	 * 最高价
	 */
	private double max_price;
	/**
	 * 指导价（直接展示字符串）
	 */
	private String reference_price;
	
	/**
	 * 指导价（数值，用于计算）
	 */
	private double reference_price_number;
	private String year;
	private int off_read;
	/**
	 * 变速箱
	 */
	private String gearbox;
	
	/**
	 * 是否在车库中
	 */
	private boolean in_garage;
	/**
	 * 减价
	 */
	private double price_reduction;

	private String power;

	private String displacement;

	private int vehicle_num;


	/**
	 * Both buttons reuse the nested BottomButton type of CarQuoteVehicleType; for Java
	 * serialization of a model to succeed, any non-null button must itself be serializable.
	 */
	private CarQuoteVehicleType.BottomButton left_button;

	private CarQuoteVehicleType.BottomButton right_button;

	/**
	 * Power and displacement are kept as strings, so no numeric parsing or checking happens here.
	 */
	public String getDisplacement()
	{
		return displacement;
	}

	public String getGearbox()
	{
		return gearbox;
	}
	
	public String getImage_url()
	{
		return image_url;
	}

	public CarQuoteVehicleType.BottomButton getLeft_button()
	{
		return left_button;
	}

	/**
	 * min_price and max_price are set independently; no ordering between them is enforced in this
	 * class.
	 */
	public double getMax_price()
	{
		return max_price;
	}

	public double getMin_price()
	{
		return min_price;
	}

	public String getName()
	{
		return name;
	}
	
	public int getOff_read()
	{
		return off_read;
	}

	public String getPower()
	{
		return power;
	}

	public double getPrice_reduction()
	{
		return price_reduction;
	}

	/**
	 * Returns the text form of the guide price; the numeric form comes from
	 * getReference_price_number, and the two are set separately with nothing here keeping them in
	 * step.
	 */
	public String getReference_price()
	{
		return reference_price;
	}

	public double getReference_price_number()
	{
		return reference_price_number;
	}

	public CarQuoteVehicleType.BottomButton getRight_button()
	{
		return right_button;
	}

	public int getVehicle_model_id()
	{
		return vehicle_model_id;
	}

	public int getVehicle_num()
	{
		return vehicle_num;
	}

	public String getVehicle_type_name()
	{
		return vehicle_type_name;
	}

	public String getYear()
	{
		return year;
	}

	public boolean isIn_garage()
	{
		return in_garage;
	}

	public void setDisplacement(String displacement)
	{
		this.displacement = displacement;
	}

	public void setGearbox(String gearbox)
	{
		this.gearbox = gearbox;
	}

	public void setImage_url(String image_url)
	{
		this.image_url = image_url;
	}

	public void setIn_garage(boolean in_garage)
	{
		this.in_garage = in_garage;
	}

	public void setLeft_button(CarQuoteVehicleType.BottomButton left_button)
	{
		this.left_button = left_button;
	}

	public void setMax_price(double max_price)
	{
		this.max_price = max_price;
	}

	public void setMin_price(double min_price)
	{
		this.min_price = min_price;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setOff_read(int off_read)
	{
		this.off_read = off_read;
	}

	public void setPower(String power)
	{
		this.power = power;
	}

	public void setPrice_reduction(double price_reduction)
	{
		this.price_reduction = price_reduction;
	}

	public void setReference_price(String reference_price)
	{
		this.reference_price = reference_price;
	}

	public void setReference_price_number(double reference_price_number)
	{
		this.reference_price_number = reference_price_number;
	}

	public void setRight_button(CarQuoteVehicleType.BottomButton right_button)
	{
		this.right_button = right_button;
	}

	public void setVehicle_model_id(int vehicle_model_id)
	{
		this.vehicle_model_id = vehicle_model_id;
	}

	public void setVehicle_num(int vehicle_num)
	{
		this.vehicle_num = vehicle_num;
	}

	public void setVehicle_type_name(String vehicle_type_name)
	{
		this.vehicle_type_name = vehicle_type_name;
	}

	public void setYear(String year)
	{
		this.year = year;
	}
}
