/*
 * Holds one car brand as a serializable value: an id, name, logo, spell text, a second-hand
 * listing URL and the lowest second-hand price. equals and hashCode both use all six fields, so
 * two instances with the same data match as set members or map keys whatever their identity.
 */
package cn.briletia.martin.model.beans.life.quote;

import java.io.Serializable;

public class CarQuoteBrand implements Serializable
{
	private static final long serialVersionUID = -5393793134855757069L;

	private int brand_id;
	private String name;
	private String logo;
	private String spell;
	private String second_hand_vehicle_url;
	/**
	 * 二手车最低价
	 */
	private double second_hand_vehicle_min_price;
	
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null || getClass() != o.getClass())
		{
			return false;
		}
		
		CarQuoteBrand that = (CarQuoteBrand) o;
		
		if (brand_id != that.brand_id)
		{
			return false;
		}
		// Double.compare is used rather than != so that two NaN prices count as equal and 0.0 and
		// -0.0 count as different, which matches the bit-based hash below.
		if (Double.compare(that.second_hand_vehicle_min_price, second_hand_vehicle_min_price) != 0)
		{
			return false;
		}
		// Each nullable string matches only when both sides are null or both are equal.
		if (name != null ? !name.equals(that.name) : that.name != null)
		{
			return false;
		}
		if (logo != null ? !logo.equals(that.logo) : that.logo != null)
		{
			return false;
		}
		if (spell != null ? !spell.equals(that.spell) : that.spell != null)
		{
			return false;
		}
		return second_hand_vehicle_url != null ? second_hand_vehicle_url.equals(that.second_hand_vehicle_url) : that.second_hand_vehicle_url == null;
	}
	
	@Override
	public int hashCode()
	{
		int result;
		long temp;
		result = brand_id;
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + (logo != null ? logo.hashCode() : 0);
		result = 31 * result + (spell != null ? spell.hashCode() : 0);
		result = 31 * result + (second_hand_vehicle_url != null ? second_hand_vehicle_url.hashCode() : 0);
		// The 64-bit pattern is folded to 32 bits by XOR of its high and low halves; hashing the
		// raw bits keeps the hash consistent with Double.compare in equals.
		temp = Double.doubleToLongBits(second_hand_vehicle_min_price);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		return result;
	}
	
	public int getBrand_id()
	{
		return brand_id;
	}
	
	public void setBrand_id(int brand_id)
	{
		this.brand_id = brand_id;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getLogo()
	{
		return logo;
	}
	
	public void setLogo(String logo)
	{
		this.logo = logo;
	}
	
	public String getSpell()
	{
		return spell;
	}
	
	public void setSpell(String spell)
	{
		this.spell = spell;
	}
	
	public String getSecond_hand_vehicle_url()
	{
		return second_hand_vehicle_url;
	}
	
	public void setSecond_hand_vehicle_url(String second_hand_vehicle_url)
	{
		this.second_hand_vehicle_url = second_hand_vehicle_url;
	}
	
	public double getSecond_hand_vehicle_min_price()
	{
		return second_hand_vehicle_min_price;
	}
	
	public void setSecond_hand_vehicle_min_price(double second_hand_vehicle_min_price)
	{
		this.second_hand_vehicle_min_price = second_hand_vehicle_min_price;
	}
}
