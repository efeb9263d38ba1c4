/*
 * Value bean holding a service id, an image link and a target url, with equality and hashing over
 * all three fields.
 */
package cn.briletia.martin.model.beans.main.service;

import java.io.Serializable;

public class SimpleService implements Serializable {
    private static final long serialVersionUID = -900195078542529366L;
    private int service_id;
    private String image_url;
    private String url;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SimpleService that = (SimpleService) o;

        // The id is compared first. Each of the two String fields counts null as equal only to
        // null.
        if (service_id != that.service_id) return false;
        if (image_url != null ? !image_url.equals(that.image_url) : that.image_url != null) return false;
        return url != null ? url.equals(that.url) : that.url == null;

    }

    public String getImage_url() {
        return image_url;
    }

    public int getService_id() {
        return service_id;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int hashCode() {
        // Uses the usual multiplier of 31 over the same three fields as equals, with null fields
        // adding 0, so equal objects hash alike.
        int result = service_id;
        result = 31 * result + (image_url != null ? image_url.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setService_id(int service_id) {
        this.service_id = service_id;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
