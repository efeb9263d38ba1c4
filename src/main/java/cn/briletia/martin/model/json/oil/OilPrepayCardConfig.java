/*
 * Groups prepaid-card settings: banner data and a list of fuel brands. getBanners merges the
 * singular and plural banner fields. Brand lookups go through getBrandByName, on which the
 * fixed-key getters and the availability checks build.
 */
package cn.briletia.martin.model.json.oil;

import java.io.Serializable;
import java.util.ArrayList;

public class OilPrepayCardConfig implements Serializable {
	private OilPrepayCardBanner banner;
	private ArrayList<OilPrepayCardBanner> banners;
	private ArrayList<OilPrepayBrand> oil_prepay_brands;

	public OilPrepayCardBanner getBanner() {
		return banner;
	}

	/**
	 * Returns banners itself when it is non-null. Otherwise it returns a new list holding banner
	 * if present, so the result is never null but may be empty.
	 */
	public ArrayList<OilPrepayCardBanner> getBanners() {
		ArrayList<OilPrepayCardBanner> allBanners;
		if (banners == null) {
			allBanners = new ArrayList<OilPrepayCardBanner>();
			if (banner != null)
				allBanners.add(banner);
		} else {
			allBanners = banners;
		}
		return allBanners;
	}

	/**
	 * Returns the first brand whose getBrand equals name, or null when none match or the list is
	 * null; name must be non-null.
	 */
	public OilPrepayBrand getBrandByName(String name) {
		if (oil_prepay_brands != null) {
			for (OilPrepayBrand p : oil_prepay_brands) {
				if (name.equals(p.getBrand())) {
					return p;
				}
			}
		}

		return null;
	}

	public ArrayList<OilPrepayBrand> getOil_prepay_brands() {
		return oil_prepay_brands;
	}

	public OilPrepayBrand getZhonghuaCard() {
    	return getBrandByName("sinopec");
    }

	public OilPrepayBrand getZhongshiyouCard() {
    	return getBrandByName("petro_china");
    }

	public boolean isZhonghuaAvailable() {
    	return getZhonghuaCard() != null && getZhonghuaCard().isAvailable();
    }

	public boolean isZhongshiyouAvailable() {
    	return getZhongshiyouCard() != null && getZhongshiyouCard().isAvailable();
    }

	public void setBanner(OilPrepayCardBanner banner) {
		this.banner = banner;
	}

	public void setBanners(ArrayList<OilPrepayCardBanner> banners) {
		this.banners = banners;
	}

	public void setOil_prepay_brands(ArrayList<OilPrepayBrand> oil_prepay_brands) {
		this.oil_prepay_brands = oil_prepay_brands;
	}
}
