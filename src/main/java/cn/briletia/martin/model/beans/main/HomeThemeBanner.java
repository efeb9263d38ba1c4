/*
 * Describes one themed banner on the home screen: an id, a GIF flag, a review status and three URL
 * strings. Equality and hashing cover those six fields only; state inherited from BaseService is
 * not consulted.
 */
package cn.briletia.martin.model.beans.main;

import cn.briletia.martin.model.beans.main.service.BaseService;

import java.io.Serializable;

public class HomeThemeBanner extends BaseService implements Serializable {

    private static final long serialVersionUID = -1323838361806454232L;

    private int theme_banner_id;
    private int is_gif;
    private int review_tag;

    private String gif_url;
    private String image_url;
    private String gif_static_url;

    public String getGif_static_url() {
        return gif_static_url;
    }

    public String getGif_url() {
        return gif_url;
    }

    public String getImage_url() {
        return image_url;
    }

    public int getIs_gif() {
        return is_gif;
    }

    public int getReview_tag() {
        return review_tag;
    }

    public int getTheme_banner_id() {
        return theme_banner_id;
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

    public void setTheme_banner_id(int theme_banner_id) {
        this.theme_banner_id = theme_banner_id;
    }

    @Override
    public boolean equals(Object another) {
        if (this == another) return true;
        // Requires the exact same runtime class; super.equals is never called, so two banners
        // differing only in BaseService fields compare equal.
        if(another==null || super.getClass()!= another.getClass())return false;
        HomeThemeBanner that=(HomeThemeBanner) another;
        if(this.theme_banner_id!=that.theme_banner_id)return false;
        if(this.is_gif!=that.is_gif)return false;
        if(this.review_tag!=that.review_tag)return false;
        // Null-safe comparison: both null counts as a match, one null does not.
        if(this.gif_url!=null? !this.gif_url.equals(that.gif_url): that.gif_url!=null)return false;
        if(this.image_url!=null? !this.image_url.equals(that.image_url): that.image_url!=null)return false;
        if(this.gif_static_url!=null? !this.gif_static_url.equals(that.gif_static_url): that.gif_static_url!=null)return false;
        return true;
    }

    @Override
    public int hashCode(){
        // Example: theme_banner_id 2, is_gif 1, review_tag 0 and all URLs null give 2, 63, 1953,
        // then 60543, 1876833 and 58181823 after the three zero terms.
        int result = this.theme_banner_id;
        result = result*31 + this.is_gif;
        result = result*31 + this.review_tag;
        result = result*31 + (this.gif_url!=null?this.gif_url.hashCode():0);
        result = result*31 + (this.image_url!=null?this.image_url.hashCode():0);
        result = result*31 + (this.gif_static_url!=null?this.gif_static_url.hashCode():0);
        return result;
    }
}
