/*
 * Holds an int id, an int review_tag and an image URL string, extending BaseService and
 * serializable. Unlike its sibling banner classes, its equals and hashCode look only at these
 * three local fields. Any state kept in BaseService therefore has no effect on either result.
 */
package cn.briletia.martin.model.beans.main;

import cn.briletia.martin.model.beans.main.service.BaseService;

import java.io.Serializable;

public class HomeFunctionWindow extends BaseService implements Serializable {
    /**
     * Kept constant so that serialized instances stay readable while it is unchanged.
     */
    private static final long serialVersionUID = -6612452874378461964L;
    private int func_win_id;
    private String image_url;
    private int review_tag;

    public HomeFunctionWindow() {
    }

    /**
     * Requires the exact runtime class, then compares func_win_id, then review_tag, then
     * image_url. Two null URLs count as equal.
     */
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && this.getClass() == o.getClass()) {
            HomeFunctionWindow that = (HomeFunctionWindow)o;
            if(this.func_win_id != that.func_win_id) {
                return false;
            } else if(this.review_tag != that.review_tag) {
                return false;
            } else {
                if(this.image_url != null) {
                    if(!this.image_url.equals(that.image_url)) {
                        return false;
                    }
                } else if(that.image_url != null) {
                    return false;
                }

                return true;
            }
        } else {
            return false;
        }
    }

    public int getFunc_win_id() {
        return this.func_win_id;
    }

    public String getImage_url() {
        return this.image_url;
    }

    public int getReview_tag() {
        return this.review_tag;
    }

    public int hashCode() {
        // Starts from 31*func_win_id + review_tag, then folds in the URL hash, or 0 for null. With
        // id 2, review_tag 1 and no URL: 31*2+1 = 63, then 31*63 = 1953.
        int result = 31 * this.func_win_id + this.review_tag;
        result = 31 * result + (this.image_url != null?this.image_url.hashCode():0);
        return result;
    }

    public void setFunc_win_id(int func_win_id) {
        this.func_win_id = func_win_id;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setReview_tag(int review_tag) {
        this.review_tag = review_tag;
    }
}
