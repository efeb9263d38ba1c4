/*
 * Pairs a link with an image address. equals and hashCode both cover exactly these two fields, and
 * a null matches only another null.
 */
package cn.briletia.martin.model.beans.recall;

import java.io.Serializable;

public class ReCallBanner implements Serializable {
    private static final long serialVersionUID = -1705604977103526775L;
    private String url;
    private String image_url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ReCallBanner that = (ReCallBanner) o;

        if (url != null ? !url.equals(that.url) : that.url != null)
            return false;
        return image_url != null ? image_url.equals(that.image_url) : that.image_url == null;

    }

    /**
     * Example: url "a" (hash 97) with image_url null gives 31·97 + 0 = 3007, and both fields null
     * give 0.
     */
    @Override
    public int hashCode() {
        int result = url != null ? url.hashCode() : 0;
        result = 31 * result + (image_url != null ? image_url.hashCode() : 0);
        return result;
    }
}
