/*
 * Serializable payload for a quote home screen: ads, two banner URLs, hot brands and recommended
 * vehicle types. The list getters never return null, handing back a new empty list when the field
 * is unset, and getCarQuoteAd picks the ad to show for a slot.
 */
package cn.briletia.martin.model.json.carquoter;

import cn.briletia.martin.model.beans.life.quote.CarQuoteVehicleType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CarQuoteLatestInfo implements Serializable {

    private static final long serialVersionUID = -1488859822439883570L;
    private List<CarQuoteAd> ads;
    private String car_quote_banner;
    // 热门品牌
    private List<CarQuoteBrand> hot_brands;
    private List<CarQuoteVehicleType> recommendations; // 热门车型

    private String test_drive_banner;

    /**
     * The fallback list is new on each call and not stored, so adding to it does not change this
     * object.
     */
    public List<CarQuoteAd> getAds() {
        return ads != null ? ads : new ArrayList<CarQuoteAd>();
    }

    /**
     * Returns the first ad in list order whose position equals the argument and whose time window
     * covers now, e.g. SELECTION gives the first live position-1 ad; null when none matches or ads
     * is unset.
     */
    public CarQuoteAd getCarQuoteAd(int position) {
        if (ads != null) {
            for (CarQuoteAd ad : ads) {
                if (ad.getPosition() == position && ad.isAvailable()) return ad;
            }
            return null;
        } else {
            return null;
        }
    }

    public String getCar_quote_banner() {
        return car_quote_banner;
    }

    public List<CarQuoteBrand> getHot_brands() {
        return hot_brands != null ? hot_brands : new ArrayList<CarQuoteBrand>();
    }

    public List<CarQuoteVehicleType> getRecommendations() {
        return recommendations != null ? recommendations : new ArrayList<CarQuoteVehicleType>();
    }

    public String getTest_drive_banner() {
        return test_drive_banner;
    }

    public void setAds(List<CarQuoteAd> ads) {
        this.ads = ads;
    }

    public void setCar_quote_banner(String car_quote_banner) {
        this.car_quote_banner = car_quote_banner;
    }

    public void setHot_brands(List<CarQuoteBrand> hot_brands) {
        this.hot_brands = hot_brands;
    }

    public void setRecommendations(List<CarQuoteVehicleType> recommendations) {
        this.recommendations = recommendations;
    }

    public void setTest_drive_banner(String test_drive_banner) {
        this.test_drive_banner = test_drive_banner;
    }

}
