/*
 * Holds one banner entry as a mutable serializable bean: an int id, seven strings, a boolean
 * sharing flag and a PartnerAdInfo object. Each string has two readers, a getX_y getter and a
 * shorter method such as imageUrl() or shareTitle(), and both return the same field. equals and
 * hashCode read all ten fields; for the PartnerAdInfo field they defer to that class's own equals
 * and hashCode.
 */
package cn.briletia.oil.model;

import cn.briletia.martin.model.beans.PartnerAdInfo;

import java.io.Serializable;

public class OilBanner implements Serializable {

    /**
     * Fixed stream version id; altering it breaks deserialization of banners serialized under the
     * old value.
     */
    private static final long serialVersionUID = -8873585375959777196L;

    private int oil_banner_id;
    private String title;
    private String image_url;
    private String url;
    private String share_title;
    private String share_summary;
    private String share_url;
    private String share_image_url;
    /**
     * Serializing a banner works only if this object, when non-null, is itself serializable;
     * otherwise writeObject throws NotSerializableException.
     */
    private PartnerAdInfo partner_ad_info;
    private boolean allow_share;

    /**
     * Value equality over all ten fields, using getClass() so that subclass instances never equal
     * an OilBanner. The two primitives are checked first, and each string uses the null-safe
     * pattern where two nulls are equal.
     */
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        OilBanner oilBanner = (OilBanner) o;

        if (oil_banner_id != oilBanner.oil_banner_id)
            return false;
        if (allow_share != oilBanner.allow_share)
            return false;
        if (title != null ? !title.equals(oilBanner.title) : oilBanner.title != null)
            return false;
        if (image_url != null ? !image_url.equals(oilBanner.image_url) : oilBanner.image_url != null)
            return false;
        if (url != null ? !url.equals(oilBanner.url) : oilBanner.url != null)
            return false;
        if (share_title != null ? !share_title.equals(oilBanner.share_title) : oilBanner.share_title != null)
            return false;
        if (share_summary != null ? !share_summary.equals(oilBanner.share_summary)
                : oilBanner.share_summary != null)
            return false;
        if (share_url != null ? !share_url.equals(oilBanner.share_url) : oilBanner.share_url != null)
            return false;
        if (share_image_url != null ? !share_image_url.equals(oilBanner.share_image_url)
                : oilBanner.share_image_url != null)
            return false;
        // The nested object is compared with its own equals, so this result is only as exact as
        // PartnerAdInfo.equals.
        return partner_ad_info != null ? partner_ad_info.equals(oilBanner.partner_ad_info)
                : oilBanner.partner_ad_info == null;
    }

    public String getImage_url() {
        return image_url;
    }

    public int getOil_banner_id() {
        return oil_banner_id;
    }

    public PartnerAdInfo getPartner_ad_info() {
        return partner_ad_info;
    }

    public String getShare_image_url() {
        return share_image_url;
    }

    public String getShare_summary() {
        return share_summary;
    }

    public String getShare_title() {
        return share_title;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Uses the same ten fields as equals, so equal banners hash alike, provided
     * PartnerAdInfo.hashCode agrees with PartnerAdInfo.equals.
     */
    @Override
    public int hashCode() {
        // Example: id 5 with a null title gives 5, then 155 after the title step. Later,
        // allow_share adds 1 when true and 0 when false.
        int result = oil_banner_id;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (image_url != null ? image_url.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (share_title != null ? share_title.hashCode() : 0);
        result = 31 * result + (share_summary != null ? share_summary.hashCode() : 0);
        result = 31 * result + (share_url != null ? share_url.hashCode() : 0);
        result = 31 * result + (share_image_url != null ? share_image_url.hashCode() : 0);
        result = 31 * result + (allow_share ? 1 : 0);
        result = 31 * result + (partner_ad_info != null ? partner_ad_info.hashCode() : 0);
        return result;
    }

    /**
     * Same value as getImage_url(), so a change to image_url shows through both.
     */
    public String imageUrl() {
        return image_url;
    }

    public boolean isAllow_share() {
        return allow_share;
    }

    /**
     * Setters alter fields read by hashCode, so a banner must not be changed while it is a key in
     * a hash-based collection.
     */
    public void setAllow_share(boolean allow_share) {
        this.allow_share = allow_share;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setOil_banner_id(int oil_banner_id) {
        this.oil_banner_id = oil_banner_id;
    }

    public void setPartner_ad_info(PartnerAdInfo partner_ad_info) {
        this.partner_ad_info = partner_ad_info;
    }

    public void setShare_image_url(String share_image_url) {
        this.share_image_url = share_image_url;
    }

    public void setShare_summary(String share_summary) {
        this.share_summary = share_summary;
    }

    public void setShare_title(String share_title) {
        this.share_title = share_title;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * shareImageUrl(), shareSummary(), shareTitle(), shareUrl(), title() and url() mirror the
     * matching getters and return the same fields.
     */
    public String shareImageUrl() {
        return share_image_url;
    }

    public String shareSummary() {
        return share_summary;
    }

    public String shareTitle() {
        return share_title;
    }

    public String shareUrl() {
        return share_url;
    }

    public String title() {
        return title;
    }

    public String url() {
        return url;
    }
}
