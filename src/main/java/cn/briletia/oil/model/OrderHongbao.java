/*
 * Describes a red packet attached to an order: its uuid and image, plus the title, image, link and
 * summary used when sharing it. The fields are set and read through plain accessors. equals and
 * hashCode both cover all six strings in the same order, so equal packets hash alike and work in
 * hash-based collections.
 */
package cn.briletia.oil.model;

import java.io.Serializable;

public class OrderHongbao implements Serializable {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 4954290698499603876L;

    private String uuid; // 红包的UUID
    private String image_url; // 红包图片的URL
    private String share_title; // 分享标题
    private String share_image_url; // 分享图片的URL
    private String share_url; // 分享链接
    private String share_summary; // 分享描述

    public String getImage_url() {
        return image_url;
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

    public String getUuid() {
        return uuid;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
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

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OrderHongbao that = (OrderHongbao) o;

        // Each field gets a null-safe check: two nulls match, and a null against a value returns
        // false. Equality covers every field, not just the uuid, so two packets with the same uuid
        // but different share text are unequal.
        if (uuid != null ? !uuid.equals(that.uuid) : that.uuid != null) return false;
        if (image_url != null ? !image_url.equals(that.image_url) : that.image_url != null)
            return false;
        if (share_title != null ? !share_title.equals(that.share_title) : that.share_title != null)
            return false;
        if (share_image_url != null ? !share_image_url.equals(that.share_image_url) : that.share_image_url != null)
            return false;
        if (share_url != null ? !share_url.equals(that.share_url) : that.share_url != null)
            return false;
        return !(share_summary != null ? !share_summary.equals(that.share_summary) : that.share_summary != null);

    }

    @Override
    public int hashCode() {
        // Example: with only the uuid set, to a string with hash h, the result is h multiplied by
        // 31 five times, since each null field adds 0.
        int result = uuid != null ? uuid.hashCode() : 0;
        result = 31 * result + (image_url != null ? image_url.hashCode() : 0);
        result = 31 * result + (share_title != null ? share_title.hashCode() : 0);
        result = 31 * result + (share_image_url != null ? share_image_url.hashCode() : 0);
        result = 31 * result + (share_url != null ? share_url.hashCode() : 0);
        result = 31 * result + (share_summary != null ? share_summary.hashCode() : 0);
        return result;
    }
}
