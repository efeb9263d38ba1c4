/*
 * Describes a price range offered as a DropDownMenu item, where a negative bound means no limit on
 * that side. The menu label comes from toString, and equality and hashing depend only on the two
 * bounds.
 */
package cn.briletia.martin.model.beans.life.quote;

import cn.briletia.martin.widget.DropDownMenu;

import java.io.Serializable;

public class CarQuotePriceInterval implements Serializable, DropDownMenu.NamedItem
{
	private static final long serialVersionUID = -7538394227334122027L;
	
	/**
	 * Shared instance with both bounds open; its setters are public, so changing it changes it for
	 * every holder of DEFAULT.
	 */
	public static final CarQuotePriceInterval DEFAULT = new CarQuotePriceInterval(-1, -1);
	
	/**
	 * 最小价格（单位为万），-1 表示无限制
	 */
	private int minimum;
	
	/**
	 * 最大价格（单位为万），-1 表示无限制
	 */
	private int maximum;
	
	public CarQuotePriceInterval(int minimum, int maximum)
	{
		this.minimum = minimum;
		this.maximum = maximum;
	}
	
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
		
		CarQuotePriceInterval that = (CarQuotePriceInterval) o;
		
		if (minimum != that.minimum)
		{
			return false;
		}
		return maximum == that.maximum;
	}
	
	public int getMaximum()
	{
		return maximum;
	}
	
	public int getMinimum()
	{
		return minimum;
	}
	
	@Override
	public int hashCode()
	{
		int result = minimum;
		result = 31 * result + maximum;
		return result;
	}
	
	@Override
	public String name()
	{
		return toString();
	}
	
	public void setMaximum(int maximum)
	{
		this.maximum = maximum;
	}
	
	public void setMinimum(int minimum)
	{
		this.minimum = minimum;
	}
	
	@Override
	public String toString()
	{
		// Any negative bound is read as open, not just -1. For example (-1, 10) gives "10万内", (20,
		// -1) gives "20万起" and (10, 20) gives "10-20万".
		if (minimum < 0 && maximum < 0)
		{
			return "不限价格";
		}
		if (minimum < 0)
		{
			return String.format("%d万内", maximum);
		}
		if (maximum < 0)
		{
			return String.format("%d万起", minimum);
		}
		return String.format("%d-%d万", minimum, maximum);
	}
}
