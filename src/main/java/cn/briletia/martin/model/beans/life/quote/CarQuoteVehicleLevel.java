/*
 * Represents a vehicle level choice for a DropDownMenu, identified by name alone; the two image
 * URLs are extra display data that equals and hashCode ignore, so levels with the same name but
 * different images are equal.
 */
package cn.briletia.martin.model.beans.life.quote;

import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.widget.DropDownMenu;

import java.io.Serializable;

public class CarQuoteVehicleLevel implements Serializable, DropDownMenu.NamedItem
{
	private static final long serialVersionUID = -5549456663669530852L;
	
	// 默认车型
	public static final CarQuoteVehicleLevel DEFAULT = new CarQuoteVehicleLevel(null);
	
	private String name;
	// 附加属性
	private String unchecked_image_url;
	private String checked_image_url;
	
	public CarQuoteVehicleLevel(String name)
	{
		this.name = name;
	}
	
	@Override
	public boolean equals(final Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null || getClass() != o.getClass())
		{
			return false;
		}
		
		final CarQuoteVehicleLevel level = (CarQuoteVehicleLevel) o;
		
		return name != null ? name.equals(level.name) : level.name == null;
	}
	
	public String getChecked_image_url()
	{
		return checked_image_url;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getUnchecked_image_url()
	{
		return unchecked_image_url;
	}
	
	@Override
	public int hashCode()
	{
		return name != null ? name.hashCode() : 0;
	}
	
	/**
	 * When StringUtils.isBlank flags the name, the fixed label "不限车型" is shown in place of it;
	 * DEFAULT is built with a null name and equals any other level whose name is also null.
	 */
	@Override
	public String name()
	{
		return StringUtils.isBlank(name) ? "不限车型" : name;
	}
	
	public void setChecked_image_url(final String checked_image_url)
	{
		this.checked_image_url = checked_image_url;
	}
	
	public void setName(final String name)
	{
		this.name = name;
	}
	
	public void setUnchecked_image_url(final String unchecked_image_url)
	{
		this.unchecked_image_url = unchecked_image_url;
	}
}
