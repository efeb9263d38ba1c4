/*
 * Holds the prepaid fuel card settings: banners, the list of card brands, payment channels and the
 * last chosen card id. Brand lookups scan the brand list by key, and the two brand helpers pass
 * fixed keys to that scan. Because of this, the availability checks return false when the list is
 * null or lacks the brand. getBanners falls back to the single banner when no banner list is set.
 * equals and hashCode use the same five fields, so equal configs always hash alike.
 */
package cn.briletia.oil.model;

import cn.briletia.account.model.beans.PaymentChannelInfo;

import java.io.Serializable;
import java.util.ArrayList;
import cn.briletia.martin.model.json.oil.OilPrepayBrand;
import cn.briletia.martin.model.json.oil.OilPrepayCardBanner;

public class OilPrepayCardConfig implements Serializable {

    private static final long serialVersionUID = 1652693689163823085L;

    private OilPrepayCardBanner banner;          // 广告Banner
    private ArrayList<OilPrepayCardBanner> banners;     // 广告Banner
    private ArrayList<OilPrepayBrand> oil_prepay_brands; // 加油卡品牌列表
    private ArrayList<PaymentChannelInfo> payment_channel_infos; // 缴费渠道列表，暂时用不到

    // 上一张选择的加油卡的 ID，30天内有效，空格表示无效。
    // 默认是上次选择的加油卡，如果上次未选择过，就是 available 里第一个加油卡，如果没有 available 里的加油卡，就是第一个加油卡。
    private String last_card_id;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OilPrepayCardConfig that = (OilPrepayCardConfig) o;

        // Compares the raw banners field, not the result of getBanners, so a config holding only
        // banner B is not equal to one whose banners list is [B].
        if (banner != null ? !banner.equals(that.banner) : that.banner != null) return false;
        if (banners != null ? !banners.equals(that.banners) : that.banners != null) return false;
        if (oil_prepay_brands != null ? !oil_prepay_brands.equals(that.oil_prepay_brands) : that.oil_prepay_brands != null)
            return false;
        if (payment_channel_infos != null ? !payment_channel_infos.equals(that.payment_channel_infos) : that.payment_channel_infos != null)
            return false;
        return !(last_card_id != null ? !last_card_id.equals(that.last_card_id) : that.last_card_id != null);
    }

    public OilPrepayCardBanner getBanner() {
        return banner;
    }

    /**
     * When banners is set, even to an empty list, that same list is returned, and edits to it
     * change this object.
     */
    public ArrayList<OilPrepayCardBanner> getBanners() {
        ArrayList<OilPrepayCardBanner> result = banners;
        if(result == null){
            // 没有banners时，用单个banner构造一个列表返回，不保存到字段
            result = new ArrayList<OilPrepayCardBanner>();
            // Example: banners null and banner B give a new list [B]; both null give an empty
            // list, so the result is never null.
            if(banner != null){
                result.add(banner);
            }
        }
        return result;
    }

    /**
     * 由于对于加油卡的品牌，数组接收的时候是无序的，所以需要遍历一下 在这里通过这个方法去获取制定品牌的卡信息
     */
    public OilPrepayBrand getBrandByName(String brand)
    {
        // A null brand list returns null, the same result as a brand that is not found.
        if(oil_prepay_brands == null)
        {
            return null;
        }
        OilPrepayBrand result = null;
        for(OilPrepayBrand oilPrepayBrand : oil_prepay_brands)
        {
            // Calls equals on the argument, so a null brand throws NullPointerException once the
            // list holds any item; an element whose getBrand is null simply does not match.
            if(brand.equals(oilPrepayBrand.getBrand()))
            {
                result = oilPrepayBrand;
                // Stops at the first match, so if brand keys repeat, the earliest entry wins.
                break;
            }
        }
        return result;
    }

    public String getLast_card_id() {
        return last_card_id;
    }

    public ArrayList<OilPrepayBrand> getOil_prepay_brands() {
        return oil_prepay_brands;
    }

    public ArrayList<PaymentChannelInfo> getPayment_channel_infos() {
        return payment_channel_infos;
    }

    /**
     * 获取中石化的卡信息，取决于服务器接口是否无序 需要手动判断
     */
    public OilPrepayBrand getZhonghuaCard()
    {
        return getBrandByName("sinopec");
    }

    /**
     * 获取中石油的卡信息信息,取决于服务器接口是否无序 需要手动判断
     */
    public OilPrepayBrand getZhongshiyouCard()
    {
        return getBrandByName("petro_china");
    }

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
     * 判断中石化的卡是否可用
     */
    public boolean isZhonghuaAvailable()
    {
        OilPrepayBrand zhonghuaCard = getZhonghuaCard();
        // The null check runs first, so a missing brand returns false instead of calling
        // isAvailable on null.
        return (null != zhonghuaCard && zhonghuaCard.isAvailable());
    }

    /**
     * 判断中石油的卡是否可用
     */
    public boolean isZhongshiyouAvailable()
    {
        OilPrepayBrand zhongshiyouCard = getZhongshiyouCard();
        return (null != zhongshiyouCard && zhongshiyouCard.isAvailable());
    }

    public void setBanner(OilPrepayCardBanner banner) {
        this.banner = banner;
    }

    public void setBanners(ArrayList<OilPrepayCardBanner> banners) {
        this.banners = banners;
    }

    public void setLast_card_id(String last_card_id) {
        this.last_card_id = last_card_id;
    }

    public void setOil_prepay_brands(
            ArrayList<OilPrepayBrand> oil_prepay_brands) {
        this.oil_prepay_brands = oil_prepay_brands;
    }

    public void setPayment_channel_infos(
            ArrayList<PaymentChannelInfo> payment_channel_infos) {
        this.payment_channel_infos = payment_channel_infos;
    }
}
