/*
 * Holds a title, an image link and a link as a serializable bean with value equality over those
 * three strings.
 */
package cn.briletia.oil.model;

import java.io.Serializable;

public class OilOrderEvent implements Serializable {

    private static final long serialVersionUID = 6325673431415279854L;
    private String title;
    private String image_url;
    private String url;

    /**
     * Null-safe comparison of all three fields; getClass() keeps subclass instances unequal to
     * this class.
     */
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        OilOrderEvent that = (OilOrderEvent) o;

        if (title != null ? !title.equals(that.title) : that.title != null)
            return false;
        if (image_url != null ? !image_url.equals(that.image_url) : that.image_url != null)
            return false;
        return url != null ? url.equals(that.url) : that.url == null;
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

    @Override
    public int hashCode() {
        // Starts from the title's hash, or 0 when it is null. An event with all three fields null
        // therefore hashes to 0, matching any other all-null event, which equals also treats as
        // equal.
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (image_url != null ? image_url.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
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
}
