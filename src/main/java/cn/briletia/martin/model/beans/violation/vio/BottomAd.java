/*
 * A serializable data holder extending BaseService that carries an ad id, an image URL string, a
 * content string and an int update time, and compares instances field by field after the
 * BaseService comparison.
 */
package cn.briletia.martin.model.beans.violation.vio;

import cn.briletia.martin.model.beans.main.service.BaseService;

import java.io.Serializable;

public class BottomAd extends BaseService implements Serializable {


    private static final long serialVersionUID = 2231337947682241750L;


    public int getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(int update_time) {
        this.update_time = update_time;
    }

    public int getBottom_ad_id() {
        return bottom_ad_id;
    }

    public void setBottom_ad_id(int bottom_ad_id) {
        this.bottom_ad_id = bottom_ad_id;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The fields are declared after their accessors, which Java allows; the two ints default to 0
     * and the two strings to null until a setter or deserializer fills them.
     */
    private int bottom_ad_id;
    private String image_url;
    private String content;
    private int update_time;

    /**
     * The getClass check means an instance of a subclass never equals a BottomAd. super.equals
     * must pass before any field here is read, so BaseService's own comparison decides first. The
     * strings are compared null-safely: two nulls count as equal, and null against non-null does
     * not.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        BottomAd bottomAd = (BottomAd) o;

        if (bottom_ad_id != bottomAd.bottom_ad_id)
            return false;
        if (update_time != bottomAd.update_time)
            return false;
        if (image_url != null ? !image_url.equals(bottomAd.image_url) : bottomAd.image_url != null)
            return false;
        return content != null ? content.equals(bottomAd.content) : bottomAd.content == null;
    }
}
