/*
 * Holds one banner entry as five mutable properties with plain getters and setters. equals and
 * hashCode both read all five fields, so two banners with the same item_id and the same four
 * strings (null matching null) are equal and hash alike. RollNumCity folds this equality and hash
 * into its own.
 */
package cn.briletia.violation.model.beans.roll;

import java.io.Serializable;

public class RollBanner implements Serializable {

    /**
     * Pins the serialization stream identity; changing it makes previously serialized banners
     * unreadable.
     */
    private static final long serialVersionUID = 9003544823390308445L;
    private String image_url;
    private int item_id;
    private String summary;
    private String title;
    private String url;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof means a subclass instance is never equal to a plain
        // RollBanner, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        RollBanner that = (RollBanner) o;

        if (item_id != that.item_id) return false;
        if (image_url != null ? !image_url.equals(that.image_url) : that.image_url != null)
            return false;
        if (summary != null ? !summary.equals(that.summary) : that.summary != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        return !(url != null ? !url.equals(that.url) : that.url != null);

    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier fold: with item_id 7 and all four strings null the steps give
        // 217, 6727, 208537 and 6464647, and larger inputs wrap around int silently, which is
        // harmless for a hash.
        int result = item_id;
        result = 31 * result + (image_url != null ? image_url.hashCode() : 0);
        result = 31 * result + (summary != null ? summary.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public int getItem_id() {
        return item_id;
    }

    public void setItem_id(int item_id) {
        this.item_id = item_id;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
