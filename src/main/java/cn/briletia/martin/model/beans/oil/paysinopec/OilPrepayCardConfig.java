/*
 * Carries prepay-card settings: banners, the last bound card id, brands and payment channels.
 * getBanners falls back to the single banner field, and brand lookups scan oil_prepay_brands by
 * brand key. The availability checks build on those lookups, returning false when a brand is
 * absent. equals and hashCode cover the five raw fields.
 */
package cn.briletia.martin.model.beans.oil.paysinopec;

import cn.briletia.martin.model.json.oil.OilPrepayCardBanner;
import cn.briletia.martin.model.json.oil.OilPrepayBrand;
import cn.briletia.martin.model.beans.PaymentChannelInfo;
import java.io.Serializable;
import java.util.ArrayList;

public class OilPrepayCardConfig implements Serializable{
	private static final long serialVersionUID = 1652693689163823085L;
	
	private ArrayList<OilPrepayCardBanner> banners; //预付卡的banner列表
	private String last_card_id; //上次绑卡成功的卡id
	private OilPrepayCardBanner banner; //单个预付卡banner，banners为空时使用
	private ArrayList<OilPrepayBrand> oil_prepay_brands;
	private ArrayList<PaymentChannelInfo> payment_channel_infos;
	
	public ArrayList<PaymentChannelInfo> getPayment_channel_infos() {
		return payment_channel_infos;
	}
	public void setPayment_channel_infos(
			ArrayList<PaymentChannelInfo> payment_channel_infos) {
		this.payment_channel_infos = payment_channel_infos;
	}
	/**
	 * The fallback applies only when banners is null; an empty list is returned as it is. The list
	 * built here is new on each call, so adding to it changes nothing stored.
	 */
	public ArrayList<OilPrepayCardBanner> getBanners() {
		if(banners == null){
			ArrayList<OilPrepayCardBanner> bannerList = new ArrayList<OilPrepayCardBanner>();
			if(banner != null)
				bannerList.add(banner);
			return bannerList;
		} else
			return banners;
	}
	public String getLast_card_id() {
		return last_card_id;
	}
	public void setLast_card_id(String last_card_id) {
		this.last_card_id = last_card_id;
	}
	public OilPrepayCardBanner getBanner() {
		return banner;
	}
	public void setBanner(OilPrepayCardBanner banner) {
		this.banner = banner;
	}
	public void setBanners(ArrayList<OilPrepayCardBanner> banners) {
		this.banners = banners;
	}
	public ArrayList<OilPrepayBrand> getOil_prepay_brands() {
		return oil_prepay_brands;
	}
	public void setOil_prepay_brands(ArrayList<OilPrepayBrand> oil_prepay_brands) {
		this.oil_prepay_brands = oil_prepay_brands;
	}
	
	/**
	 * Looks up the brand whose key is "sinopec", or returns null.
	 */
	public OilPrepayBrand getZhonghuaCard() {
		return this.getBrandByName("sinopec");
	}
	
	/**
	 * Looks up the brand whose key is "petro_china", or returns null.
	 */
	public OilPrepayBrand getZhongshiyouCard() {
		return this.getBrandByName("petro_china");
	}
	
	/**
	 * Returns the first entry whose brand equals brandName, or null when the list is null or has
	 * no match. A null brandName throws once the list has entries.
	 */
	public OilPrepayBrand getBrandByName(String brandName) {
		if (this.oil_prepay_brands != null) {
			for (OilPrepayBrand brand : this.oil_prepay_brands) {
				if(brandName.equals(brand.getBrand())){
					return brand;
				}
			}
		}
		return null;
	}
	/**
	 * Compares the raw banners field, not getBanners(). A config with banners null and banner X is
	 * therefore not equal to one with banners [X].
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		OilPrepayCardConfig that = (OilPrepayCardConfig) o;

		if (banner != null ? !banner.equals(that.banner) : that.banner != null)
			return false;
		if (banners != null ? !banners.equals(that.banners) : that.banners != null)
			return false;
		if (oil_prepay_brands != null ? !oil_prepay_brands.equals(that.oil_prepay_brands) : that.oil_prepay_brands != null)
			return false;
		if (payment_channel_infos != null ? !payment_channel_infos.equals(that.payment_channel_infos) : that.payment_channel_infos != null)
			return false;
		return !(last_card_id != null ? !last_card_id.equals(that.last_card_id) : that.last_card_id != null);
	}

	/**
	 * Hashes the same five fields that equals compares, combined with multiplier 31, so equal
	 * configs give equal hashes.
	 */
	@Override
	public int hashCode() {
		int result = banner != null ? banner.hashCode() : 0;
		result = 31 * result + (banners != null ? banners.hashCode() : 0);
		result = 31 * result + (oil_prepay_brands != null ? oil_prepay_brands.hashCode() : 0);
		result = 31 * result + (payment_channel_infos != null ? payment_channel_infos.hashCode() : 0);
		result = 31 * result + (last_card_id != null ? last_card_id.hashCode() : 0);
		return result;
	}

	/**
	 * 中华加油卡是否可用
	 */
	public boolean isZhonghuaAvailable() {
		// The brand list is scanned twice when the brand exists; an absent brand yields false.
		return this.getZhonghuaCard() != null ? this.getZhonghuaCard().isAvailable() : false;
	}

	/**
	 * 中石油加油卡是否可用
	 */
	public boolean isZhongshiyouAvailable() {
		return this.getZhongshiyouCard() != null ? this.getZhongshiyouCard().isAvailable() : false;
	}
}
