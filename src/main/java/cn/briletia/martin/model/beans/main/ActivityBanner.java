/*
 * Describes one banner entry through seven int fields and three string fields, layered on top of
 * BaseService. It is a serializable value object created empty and filled through setters.
 * Equality first asks BaseService.equals, then compares every field declared here. hashCode mixes
 * only the fields of this class.
 */
package cn.briletia.martin.model.beans.main;

import cn.briletia.martin.model.beans.main.service.BaseService;

import java.io.Serializable;

public class ActivityBanner extends BaseService implements Serializable {
    /**
     * Fixed so that the serialized form stays readable while this number is unchanged.
     */
    private static final long serialVersionUID = -3245452344162344231L;
    /**
     * Every int field defaults to 0 until its setter runs, so an unset field and an explicit 0
     * cannot be told apart.
     */
    private int activity_banner_id;
    private String image_url;
    private int is_gif;
    private String gif_url;
    private String gif_static_url;
    private int review_tag;
    private int style;
    private int display_ad_tip;
    private int display_update;
    private int display_update_time;

    public ActivityBanner() {
    }

    /**
     * Requires the exact same runtime class before anything else is checked.
     */
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && this.getClass() == o.getClass()) {
            // BaseService.equals acts as a gate: if it returns false, no field of this class is
            // read.
            if(!super.equals(o)) {
                return false;
            } else {
                ActivityBanner that = (ActivityBanner)o;
                // The int fields are checked before the strings, in the order id, is_gif,
                // review_tag, style, display_ad_tip, display_update, display_update_time, and the
                // first mismatch returns false.
                if(this.activity_banner_id != that.activity_banner_id) {
                    return false;
                } else if(this.is_gif != that.is_gif) {
                    return false;
                } else if(this.review_tag != that.review_tag) {
                    return false;
                } else if(this.style != that.style) {
                    return false;
                } else if(this.display_ad_tip != that.display_ad_tip) {
                    return false;
                } else if(this.display_update != that.display_update) {
                    return false;
                } else if(this.display_update_time != that.display_update_time) {
                    return false;
                } else {
                    // Each string test treats two nulls as equal and a null against a non-null as
                    // different.
                    if(this.image_url != null) {
                        if(!this.image_url.equals(that.image_url)) {
                            return false;
                        }
                    } else if(that.image_url != null) {
                        return false;
                    }

                    if(this.gif_url != null) {
                        if(!this.gif_url.equals(that.gif_url)) {
                            return false;
                        }
                    } else if(that.gif_url != null) {
                        return false;
                    }

                    // As the last field, its comparison decides the result once everything before
                    // it matched.
                    if(this.gif_static_url != null) {
                        return this.gif_static_url.equals(that.gif_static_url);
                    } else {
                        return that.gif_static_url == null;
                    }
                }
            }
        } else {
            return false;
        }
    }

    public int getActivity_banner_id() {
        return this.activity_banner_id;
    }

    public int getDisplay_ad_tip() {
        return this.display_ad_tip;
    }

    public int getDisplay_update() {
        return this.display_update;
    }

    public int getDisplay_update_time() {
        return this.display_update_time;
    }

    public String getGif_static_url() {
        return this.gif_static_url;
    }

    public String getGif_url() {
        return this.gif_url;
    }

    public String getImage_url() {
        return this.image_url;
    }

    public int getIs_gif() {
        return this.is_gif;
    }

    public int getReview_tag() {
        return this.review_tag;
    }

    public int getStyle() {
        return this.style;
    }

    /**
     * Seeds the result with 31*activity_banner_id plus the image_url hash, then folds the
     * remaining eight fields, multiplying by 31 before each one and using 0 for null strings. With
     * id 1 and everything else zero or null, the value is 31 multiplied by 31 eight more times,
     * which exceeds int range and wraps silently.
     */
    public int hashCode() {
        int result = 31 * this.activity_banner_id + (this.image_url != null?this.image_url.hashCode():0);
        result = 31 * result + this.is_gif;
        result = 31 * result + (this.gif_url != null?this.gif_url.hashCode():0);
        result = 31 * result + (this.gif_static_url != null?this.gif_static_url.hashCode():0);
        result = 31 * result + this.review_tag;
        result = 31 * result + this.style;
        result = 31 * result + this.display_ad_tip;
        result = 31 * result + this.display_update;
        result = 31 * result + this.display_update_time;
        return result;
    }

    /**
     * None of the setters check their values, so negative or out-of-range numbers are stored as
     * given.
     */
    public void setActivity_banner_id(int activity_banner_id) {
        this.activity_banner_id = activity_banner_id;
    }

    public void setDisplay_ad_tip(int display_ad_tip) {
        this.display_ad_tip = display_ad_tip;
    }

    public void setDisplay_update(int display_update) {
        this.display_update = display_update;
    }

    public void setDisplay_update_time(int display_update_time) {
        this.display_update_time = display_update_time;
    }

    public void setGif_static_url(String gif_static_url) {
        this.gif_static_url = gif_static_url;
    }

    public void setGif_url(String gif_url) {
        this.gif_url = gif_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setIs_gif(int is_gif) {
        this.is_gif = is_gif;
    }

    public void setReview_tag(int review_tag) {
        this.review_tag = review_tag;
    }

    public void setStyle(int style) {
        this.style = style;
    }
}
