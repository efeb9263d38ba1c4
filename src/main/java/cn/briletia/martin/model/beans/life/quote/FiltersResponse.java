/*
 * Carries the filter options for a quote search: lists of price intervals, vehicle levels and
 * countries, plus one default pick for each. The list getters never return null, while the three
 * default getters return whatever was stored, possibly null.
 */
package cn.briletia.martin.model.beans.life.quote;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FiltersResponse implements Serializable
{
	private static final long serialVersionUID = -6058036510556845826L;
	private List<CarQuotePriceInterval> intervals;
	private List<CarQuoteVehicleLevel> levels;
	private List<String> countries;
	private CarQuotePriceInterval default_interval; // 默认项
	private CarQuoteVehicleLevel default_level; // 默认项
	private String default_country; // 默认项
	
	public List<String> getCountries()
	{
		// A missing list yields a new empty list on each call, so adding to it has no effect on
		// this response; a present list is returned itself.
		return countries == null ? new ArrayList<>(0) : countries;
	}
	
	public String getDefault_country()
	{
		return default_country;
	}
	
	/**
	 * Nothing here requires the default interval to appear in intervals; since
	 * CarQuotePriceInterval.equals compares bounds, a match can be found by value.
	 */
	public CarQuotePriceInterval getDefault_interval()
	{
		return default_interval;
	}
	
	public CarQuoteVehicleLevel getDefault_level()
	{
		return default_level;
	}
	
	public List<CarQuotePriceInterval> getIntervals()
	{
		return intervals == null ? new ArrayList<>(0) : intervals;
	}
	
	public List<CarQuoteVehicleLevel> getLevels()
	{
		return levels == null ? new ArrayList<>(0) : levels;
	}
	
	public void setCountries(List<String> countries)
	{
		this.countries = countries;
	}
	
	public void setDefault_country(String default_country)
	{
		this.default_country = default_country;
	}
	
	public void setDefault_interval(CarQuotePriceInterval default_interval)
	{
		this.default_interval = default_interval;
	}
	
	public void setDefault_level(CarQuoteVehicleLevel default_level)
	{
		this.default_level = default_level;
	}
	
	public void setIntervals(List<CarQuotePriceInterval> intervals)
	{
		this.intervals = intervals;
	}
	
	public void setLevels(List<CarQuoteVehicleLevel> levels)
	{
		this.levels = levels;
	}
}
