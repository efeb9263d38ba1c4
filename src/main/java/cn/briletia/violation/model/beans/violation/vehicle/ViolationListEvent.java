/*
 * Serializable record of one list event: an integer id, a URL, a title and an image URL. equals
 * and hashCode cover all four fields, so events with the same data are treated as duplicates in
 * hashed collections.
 */
package cn.briletia.violation.model.beans.violation.vehicle;

import java.io.Serializable;

public class ViolationListEvent implements Serializable {
    private static final long serialVersionUID = 7229798264741446714L;

    private int event_id;
    private String url;
    private String title;
    private String image_url;

    public int getEvent_id() {
        return event_id;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setEvent_id(int event_id) {
        this.event_id = event_id;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The id is checked first as the cheapest test. After that each string must match, where null
     * equals only null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ViolationListEvent that = (ViolationListEvent) o;

        if (event_id != that.event_id) return false;
        if (url != null ? !url.equals(that.url) : that.url != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        return image_url != null ? image_url.equals(that.image_url) : that.image_url == null;

    }

    /**
     * Example: event_id 2 with all three strings null gives 2, 62, 1922 and then 59582. Non-null
     * strings add their String hash at the matching step.
     */
    @Override
    public int hashCode() {
        int result = event_id;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (image_url != null ? image_url.hashCode() : 0);
        return result;
    }
}
