/*
 * Serializable holder for an ad list that compares and hashes by that list alone, and picks the
 * first ad that reports itself available.
 */
package cn.briletia.martin.model.beans.main.slpash;

import cn.briletia.martin.model.beans.GlobalAd;
import cn.briletia.martin.model.beans.GlobalConfig;

import java.io.Serializable;

public class AdsConfig implements Serializable{
    private static final long serialVersionUID = -1090645537225667413L;
    private GlobalConfig.AdList ads;

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdsConfig adsConfig = (AdsConfig) o;

        return ads != null ? ads.equals(adsConfig.ads) : adsConfig.ads == null;

    }

    @Override public int hashCode() {
        return ads != null ? ads.hashCode() : 0;
    }


    /**
     * Walks the list in its own order and returns the first ad whose isAvailable() is true, so
     * earlier entries win; returns null when the list is null, empty, or has no available ad.
     */
    public GlobalAd firstAvailableWeicheSplashAd() {
        if (ads != null && !ads.isEmpty()) {
            for (GlobalAd ad : ads) {
                if (ad.isAvailable()) {
                    return ad;
                }
            }
        }
        return null;
    }


    public GlobalConfig.AdList getAds() {
        return ads;
    }

    public void setAds(GlobalConfig.AdList ads) {
        this.ads = ads;
    }


}
