/*
 * Holds one list advertisement: a numeric id, title, icon URL and target URL. equals and hashCode
 * both use all four fields; null strings count as equal to each other and add zero to the hash.
 */
package cn.briletia.violation.model.beans.violation.vio;

import java.io.Serializable;

public class ViolationListAd implements Serializable {

    private static final long serialVersionUID = 1821744467085313102L;

    private String icon_url;
    private String title;
    private String url;
    private int violation_list_ad_id;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ViolationListAd that = (ViolationListAd) o;

        // The id is checked first, so ads with different ids never match even when the title and
        // links are the same.
        if (violation_list_ad_id != that.violation_list_ad_id) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (icon_url != null ? !icon_url.equals(that.icon_url) : that.icon_url != null)
            return false;
        return url != null ? url.equals(that.url) : that.url == null;

    }

    public String getIcon_url() {
        return icon_url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getViolation_list_ad_id() {
        return violation_list_ad_id;
    }

    @Override
    public int hashCode() {
        // With id 7 and all strings null, the steps give 7, 217, 6727 and 208537.
        int result = violation_list_ad_id;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (icon_url != null ? icon_url.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setViolation_list_ad_id(int violation_list_ad_id) {
        this.violation_list_ad_id = violation_list_ad_id;
    }
}
