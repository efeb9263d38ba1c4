/*
 * Holds one hot-recommended tag as a serializable value: an id, a review status, an image URL and
 * a title, read and written through plain getters and setters. Two tags are equal only when all
 * four fields match, and hashCode mixes the same four fields, so equal tags always hash alike.
 */
package cn.briletia.martin.model.beans.main;

import java.io.Serializable;

//热门推荐tag
public class HomeHotRecommendTag implements Serializable {

    private static final long serialVersionUID = -5648965146872189654L;

    private int tag_id;//标签ID
    private int review_tag;//标签审核状态
    private String image_url;//标签图标
    private String tag_title;//标签文字

    public String getImage_url() {
        return image_url;
    }

    public int getReview_tag() {
        return review_tag;
    }

    public int getTag_id() {
        return tag_id;
    }

    public String getTag_title() {
        return tag_title;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setReview_tag(int review_tag) {
        this.review_tag = review_tag;
    }

    public void setTag_id(int tag_id) {
        this.tag_id = tag_id;
    }

    public void setTag_title(String tag_title) {
        this.tag_title = tag_title;
    }

    @Override

    public boolean equals(Object another) {
        if (this == another) return true;
        // super.getClass() returns the runtime class just as getClass() does, so an instance of a
        // subclass never equals a plain HomeHotRecommendTag.
        if(another==null || super.getClass()!= another.getClass())return false;
        HomeHotRecommendTag that=(HomeHotRecommendTag) another;
        if(this.tag_id!=that.tag_id)return false;
        if(this.review_tag!=that.review_tag)return false;
        if(this.tag_title!=null? !this.tag_title.equals(that.tag_title): that.tag_title!=null)return false;
        if(this.image_url!=null? !this.image_url.equals(that.image_url): that.image_url!=null)return false;
        return true;
    }

    @Override
    public int hashCode(){
        // Example: tag_id 1, review_tag 2 and both strings null give 1, then 33, then 1023 and
        // finally 31713.
        int result = this.tag_id;
        result = result*31 + this.review_tag;
        result = result*31 + (this.image_url!=null?this.image_url.hashCode():0);
        result = result*31 + (this.tag_title!=null?this.tag_title.hashCode():0);
        return result;
    }
}
