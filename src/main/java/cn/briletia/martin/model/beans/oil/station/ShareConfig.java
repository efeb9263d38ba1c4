/*
 * Carries four strings describing a share: a title, a summary, an image address and a target link.
 * Equality and hashing both cover all four fields and treat null safely. Two configs with the same
 * strings, or nulls in the same places, therefore behave as one key in a map or one member of a
 * set.
 */
package cn.briletia.martin.model.beans.oil.station;

import java.io.Serializable;

public class ShareConfig implements Serializable {
    private static final long serialVersionUID = 1L;
    private String share_title;
    private String share_summary;
    private String share_image_url;
    private String share_url;

    public String getShare_title() {
        return share_title;
    }

    public void setShare_title(String share_title) {
        this.share_title = share_title;
    }

    public String getShare_summary() {
        return share_summary;
    }

    public void setShare_summary(String share_summary) {
        this.share_summary = share_summary;
    }

    public String getShare_image_url() {
        return share_image_url;
    }

    public void setShare_image_url(String share_image_url) {
        this.share_image_url = share_image_url;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    /**
     * Two nulls in a field count as a match, while a null against a non-null fails. Because of the
     * getClass comparison, an instance of a subclass is never equal to a plain ShareConfig.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ShareConfig that = (ShareConfig) o;

        if (share_title != null ? !share_title.equals(that.share_title) : that.share_title != null)
            return false;
        if (share_summary != null ? !share_summary.equals(that.share_summary) : that.share_summary != null)
            return false;
        if (share_image_url != null ? !share_image_url.equals(that.share_image_url) : that.share_image_url != null)
            return false;
        return share_url != null ? share_url.equals(that.share_url) : that.share_url == null;

    }

    /**
     * Folds the fields in declaration order with multiplier 31, and a null adds 0. Example: title
     * "a" (hash 97) with the rest null gives 97·31³ = 2889727. Every field feeds the hash, so
     * changing one after the object is placed in a HashSet or HashMap leaves it unreachable there.
     */
    @Override
    public int hashCode() {
        int result = share_title != null ? share_title.hashCode() : 0;
        result = 31 * result + (share_summary != null ? share_summary.hashCode() : 0);
        result = 31 * result + (share_image_url != null ? share_image_url.hashCode() : 0);
        result = 31 * result + (share_url != null ? share_url.hashCode() : 0);
        return result;
    }
}
