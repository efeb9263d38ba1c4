/*
 * Bundles the data for a car quote landing view: hot brands, ads, two banner strings and
 * recommended vehicle types. The three list getters never return null, and getCarQuoteAd picks a
 * single ad by its position.
 */
package cn.briletia.martin.model.beans.life.quote;

import cn.briletia.martin.model.json.carquoter.CarQuoteAd;
import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CarQuoteLatestInfo implements Serializable
{
	private static final long serialVersionUID = -1488859822439883570L;
	
	private List<CarQuoteBrand> hot_brands;
	private List<CarQuoteAd> ads;
	private String car_quote_banner;
	private String test_drive_banner;
	private List<CarQuoteVehicleType> recommendations;
	
	@NonNull
	public List<CarQuoteAd> getAds()
	{
		// When ads is null a new empty list is built on each call, so anything added to it is not
		// kept in this object.
		return ads != null ? ads : new ArrayList<>();
	}
	
	/**
	 * Scans ads in list order and returns the first entry whose position matches and which reports
	 * itself available, so an unavailable entry is passed over for a later available one at the
	 * same position; returns null when ads is null or nothing matches.
	 */
	public CarQuoteAd getCarQuoteAd(int position)
	{
		if (ads == null)
		{
			return null;
		}
		for (CarQuoteAd ad : ads)
		{
			if (ad.getPosition() == position && ad.isAvailable())
			{
				return ad;
			}
		}
		return null;
	}
	
	public void setAds(List<CarQuoteAd> ads)
	{
		this.ads = ads;
	}
	
	public String getCar_quote_banner()
	{
		return car_quote_banner;
	}
	
	public void setCar_quote_banner(String car_quote_banner)
	{
		this.car_quote_banner = car_quote_banner;
	}
	
	@NonNull
	public List<CarQuoteBrand> getHot_brands()
	{
		return hot_brands != null ? hot_brands : new ArrayList<>();
	}
	
	public void setHot_brands(List<CarQuoteBrand> hot_brands)
	{
		this.hot_brands = hot_brands;
	}
	
	@NonNull
	public List<CarQuoteVehicleType> getRecommendations()
	{
		return recommendations != null ? recommendations : new ArrayList<>();
	}
	
	public void setRecommendations(List<CarQuoteVehicleType> recommendations)
	{
		this.recommendations = recommendations;
	}
	
	public String getTest_drive_banner()
	{
		return test_drive_banner;
	}
	
	public void setTest_drive_banner(String test_drive_banner)
	{
		this.test_drive_banner = test_drive_banner;
	}
}
