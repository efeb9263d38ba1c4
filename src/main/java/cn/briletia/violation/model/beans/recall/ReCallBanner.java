/*
 * Serializable pair of a link URL and an image URL. equals and hashCode both use exactly these two
 * fields, compared null-safely, so two banners with the same strings, or with both fields null,
 * are equal and hash alike.
 */
package cn.briletia.violation.model.beans.recall;

import java.io.Serializable;

public class ReCallBanner implements Serializable {
    private static final long serialVersionUID = -1705604977103526775L;
    private String url;
    private String image_url;

    public String getImage_url() {
        return image_url;
    }

    public String getUrl() {
        return url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ReCallBanner that = (ReCallBanner) o;

        if (url != null ? !url.equals(that.url) : that.url != null) return false;
        return image_url != null ? image_url.equals(that.image_url) : that.image_url == null;

    }

    @Override
    public int hashCode() {
        // Each null field adds 0. With url null and image_url "x", the result is 31 * 0 +
        // "x".hashCode(), which is "x".hashCode().
        int result = url != null ? url.hashCode() : 0;
        result = 31 * result + (image_url != null ? image_url.hashCode() : 0);
        return result;
    }
}
