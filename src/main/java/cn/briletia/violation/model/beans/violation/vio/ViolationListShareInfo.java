package cn.briletia.violation.model.beans.violation.vio;

import java.io.Serializable;

/**
 * One picture with its title offered for sharing the violation list in a given mood.
 */
public class ViolationListShareInfo implements Serializable {

    private static final long serialVersionUID = -3260419721870853816L;

    private String title;
    private String image_url;

    public String getImage_url() {
        return image_url;
    }

    public String getTitle() {
        return title;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
