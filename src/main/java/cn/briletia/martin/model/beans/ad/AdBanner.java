/*
 * Carries one ad banner's image URL, target URL, animated-image URL and an integer tip flag, and
 * can be serialized. equals and hashCode cover the same four fields. Banners with identical values
 * therefore act as the same key in hash-based maps and sets, as long as none is modified after
 * insertion.
 */
package cn.briletia.martin.model.beans.ad;

import java.io.Serializable;

public class AdBanner implements Serializable {

    public static final int STATUS_SHOW_AD = 1;

    private String image_url;
    private String ad_url;
    private int show_ad_tip;
    private String gif_url;

    /**
     * Matches only objects of exactly this runtime class, so a subclass instance never equals an
     * AdBanner; the URL fields compare null-safely, so two nulls count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdBanner adBanner = (AdBanner) o;

        if (show_ad_tip != adBanner.show_ad_tip) return false;
        if (image_url != null ? !image_url.equals(adBanner.image_url) : adBanner.image_url != null)
            return false;
        if (ad_url != null ? !ad_url.equals(adBanner.ad_url) : adBanner.ad_url != null)
            return false;
        return gif_url != null ? gif_url.equals(adBanner.gif_url) : adBanner.gif_url == null;

    }

    public String getAd_url() {
        return ad_url;
    }

    public String getGif_url() {
        return gif_url;
    }

    public String getImage_url() {
        return image_url;
    }

    public int getShow_ad_tip() {
        return show_ad_tip;
    }

    /**
     * Folds image_url, ad_url, show_ad_tip and gif_url in that order with multiplier 31, counting
     * null as 0; for example, with only show_ad_tip = 1 the running value goes 0, 0, 1, then 31.
     */
    @Override
    public int hashCode() {
        int result = image_url != null ? image_url.hashCode() : 0;
        result = 31 * result + (ad_url != null ? ad_url.hashCode() : 0);
        result = 31 * result + show_ad_tip;
        result = 31 * result + (gif_url != null ? gif_url.hashCode() : 0);
        return result;
    }

    public void setAd_url(String ad_url) {
        this.ad_url = ad_url;
    }

    public void setGif_url(String gif_url) {
        this.gif_url = gif_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setShow_ad_tip(int show_ad_tip) {
        this.show_ad_tip = show_ad_tip;
    }
}
