/*
 * Describes one recommended-service entry layered on top of BaseService. It has six int fields, an
 * image URL, a summary string and a HomeHotRecommendTag. It is serializable, created empty and
 * filled through unchecked setters. Equality gates on BaseService.equals and then compares every
 * local field. hashCode folds only the local fields.
 */
package cn.briletia.martin.model.beans.main;

import cn.briletia.martin.model.beans.main.service.BaseService;

import java.io.Serializable;

public class HomeHotRecommendService extends BaseService implements Serializable {
    /**
     * Fixed so that serialized forms stay compatible while this value is unchanged.
     */
    private static final long serialVersionUID = -3132451465454675634L;
    /**
     * Int fields default to 0 until set, so an unset value and an explicit 0 look the same to
     * equals and hashCode.
     */
    private int hot_service_id;
    private int supply_service;
    private String image_url;
    /**
     * Nested object. It is compared through HomeHotRecommendTag's own equals and hashCode, so a
     * change there changes how this class compares.
     */
    private HomeHotRecommendTag tag;
    private String summary;
    private int review_tag;
    private int display_update;
    private int display_ad_tip;
    private int display_update_time;

    public HomeHotRecommendService() {
    }

    /**
     * The exact runtime class must match before anything else is checked.
     */
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && this.getClass() == o.getClass()) {
            // When BaseService.equals returns false, none of the fields below are read.
            if(!super.equals(o)) {
                return false;
            } else {
                HomeHotRecommendService that = (HomeHotRecommendService)o;
                // The six int fields are checked first, in the order hot_service_id,
                // supply_service, review_tag, display_update, display_ad_tip, display_update_time.
                // The first difference returns false.
                if(this.hot_service_id != that.hot_service_id) {
                    return false;
                } else if(this.supply_service != that.supply_service) {
                    return false;
                } else if(this.review_tag != that.review_tag) {
                    return false;
                } else if(this.display_update != that.display_update) {
                    return false;
                } else if(this.display_ad_tip != that.display_ad_tip) {
                    return false;
                } else if(this.display_update_time != that.display_update_time) {
                    return false;
                } else {
                    // The reference fields follow, each null-safe, with null matching only null.
                    if(this.image_url != null) {
                        if(!this.image_url.equals(that.image_url)) {
                            return false;
                        }
                    } else if(that.image_url != null) {
                        return false;
                    }

                    // Delegates to the tag's equals only when this side is non-null. Otherwise the
                    // check succeeds only if the other tag is null as well.
                    if(this.tag != null) {
                        if(!this.tag.equals(that.tag)) {
                            return false;
                        }
                    } else if(that.tag != null) {
                        return false;
                    }

                    // As the last field, summary's comparison gives the final result once all
                    // earlier fields matched.
                    if(this.summary != null) {
                        return this.summary.equals(that.summary);
                    } else {
                        return that.summary == null;
                    }
                }
            }
        } else {
            return false;
        }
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

    public int getHot_service_id() {
        return this.hot_service_id;
    }

    public String getImage_url() {
        return this.image_url;
    }

    public int getReview_tag() {
        return this.review_tag;
    }

    public String getSummary() {
        return this.summary;
    }

    public int getSupply_service() {
        return this.supply_service;
    }

    public HomeHotRecommendTag getTag() {
        return this.tag;
    }

    /**
     * Seeds with 31*hot_service_id + supply_service, then folds image_url, tag, summary and the
     * remaining four ints, multiplying by 31 before each and counting null as 0. With id 1,
     * supply_service 2 and everything else zero or null, the seed 33 is multiplied by 31 seven
     * times, overflowing int and wrapping silently.
     */
    public int hashCode() {
        int result = 31 * this.hot_service_id + this.supply_service;
        result = 31 * result + (this.image_url != null?this.image_url.hashCode():0);
        result = 31 * result + (this.tag != null?this.tag.hashCode():0);
        result = 31 * result + (this.summary != null?this.summary.hashCode():0);
        result = 31 * result + this.review_tag;
        result = 31 * result + this.display_update;
        result = 31 * result + this.display_ad_tip;
        result = 31 * result + this.display_update_time;
        return result;
    }

    /**
     * Setters store values unchecked, and because every int field feeds equals and hashCode,
     * changing one while the object sits in a hash-based collection changes its bucket.
     */
    public void setDisplay_ad_tip(int display_ad_tip) {
        this.display_ad_tip = display_ad_tip;
    }

    public void setDisplay_update(int display_update) {
        this.display_update = display_update;
    }

    public void setDisplay_update_time(int display_update_time) {
        this.display_update_time = display_update_time;
    }

    public void setHot_service_id(int hot_service_id) {
        this.hot_service_id = hot_service_id;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setReview_tag(int review_tag) {
        this.review_tag = review_tag;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setSupply_service(int supply_service) {
        this.supply_service = supply_service;
    }

    public void setTag(HomeHotRecommendTag tag) {
        this.tag = tag;
    }
}
