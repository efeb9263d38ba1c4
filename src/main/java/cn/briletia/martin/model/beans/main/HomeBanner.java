/*
 * Describes one home banner through an int id, an int is_gif flag, four image-related strings and
 * an optional GlobalAd, layered on top of BaseService. It is serializable and built empty, then
 * filled by setters. Equality first defers to BaseService.equals and then compares each local
 * field null-safely. isDspAd reports only whether the GlobalAd has been set.
 */
package cn.briletia.martin.model.beans.main;

import cn.briletia.martin.model.beans.GlobalAd;
import cn.briletia.martin.model.beans.main.service.BaseService;

import java.io.Serializable;
import java.util.Objects;

public class HomeBanner extends BaseService implements Serializable {
    /**
     * Pinned so that serialized instances stay compatible while this value is unchanged.
     */
    private static final long serialVersionUID = -3941035215569765962L;
    private int home_banner_id;
    private String image_url;
    private String low_quality_image_url;
    private int is_gif;
    private String gif_url;
    private String gif_static_url;
    private GlobalAd dsp_ad;

    public HomeBanner() {
    }

    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && this.getClass() == o.getClass()) {
            // If BaseService.equals returns false, the local fields are never compared.
            if(!super.equals(o)) {
                return false;
            } else {
                HomeBanner that = (HomeBanner)o;
                // Objects.equals lets two nulls match. dsp_ad is judged by GlobalAd's own equals,
                // and the && chain stops at the first false.
                return this.home_banner_id == that.home_banner_id && this.is_gif == that.is_gif && Objects.equals(this.image_url, that.image_url) && Objects.equals(this.low_quality_image_url, that.low_quality_image_url) && Objects.equals(this.gif_url, that.gif_url) && Objects.equals(this.gif_static_url, that.gif_static_url) && Objects.equals(this.dsp_ad, that.dsp_ad);
            }
        } else {
            return false;
        }
    }

    public GlobalAd getDsp_ad() {
        return this.dsp_ad;
    }

    public String getGif_static_url() {
        return this.gif_static_url;
    }

    public String getGif_url() {
        return this.gif_url;
    }

    public int getHome_banner_id() {
        return this.home_banner_id;
    }

    public String getImage_url() {
        return this.image_url;
    }

    public int getIs_gif() {
        return this.is_gif;
    }

    public String getLow_quality_image_url() {
        return this.low_quality_image_url;
    }

    public int hashCode() {
        // Objects.hash boxes the int fields, whether implicitly or through Integer.valueOf, so
        // both paths give the same result. The hash covers all seven local fields.
        return Objects.hash(new Object[]{this.home_banner_id, this.image_url, this.low_quality_image_url, Integer.valueOf(this.is_gif), this.gif_url, this.gif_static_url, this.dsp_ad});
    }

    /**
     * True exactly when a GlobalAd has been set, and no property of that ad is inspected.
     */
    public boolean isDspAd() {
        return this.dsp_ad != null;
    }

    public void setDsp_ad(GlobalAd dsp_ad) {
        this.dsp_ad = dsp_ad;
    }

    public void setGif_static_url(String gif_static_url) {
        this.gif_static_url = gif_static_url;
    }

    public void setGif_url(String gif_url) {
        this.gif_url = gif_url;
    }

    public void setHome_banner_id(int home_banner_id) {
        this.home_banner_id = home_banner_id;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setIs_gif(int is_gif) {
        this.is_gif = is_gif;
    }

    public void setLow_quality_image_url(String low_quality_image_url) {
        this.low_quality_image_url = low_quality_image_url;
    }
}
