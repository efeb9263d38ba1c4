/*
 * Describes one service entry: an id, a numeric type code, display texts and image URLs, a target
 * URL, an optional ServiceTip and a set of hot_ fields. The type is kept as a raw int and turned
 * into a ServiceType only when read, so an unknown code is stored unchanged and reads back as
 * ServiceType.NONE. equals and hashCode both cover every instance field. Any new field must be
 * added to both methods to keep equal objects hashing alike.
 */
package cn.briletia.martin.model.beans.life.service;

import cn.briletia.martin.model.beans.BaseService;

import java.io.Serializable;

public class Service extends BaseService implements Serializable {

    private static final long serialVersionUID = -3547867388959703326L;
    /**
     * Raw type code, written by the int setter and decoded by getService_type on each read.
     */
    private int service_id;
    private int service_type;

    private String title;
    private String summary;
    private String small_image_url;
    private String extra_small_image_url;
    private String big_image_url;

    private String url;
    private String badge_url;
    private int update_time;
    private ServiceTip tip;

    private String hot_title;
    private String hot_url;
    private String hot_icon_url;
    private int hot_order;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Service service = (Service) o;

        // The primitive fields are compared first with ==. The String and ServiceTip fields follow
        // with the same null-safe pattern, where null matches only null.
        if (service_id != service.service_id) return false;
        if (service_type != service.service_type) return false;
        if (update_time != service.update_time) return false;
        if (hot_order != service.hot_order) return false;
        if (title != null ? !title.equals(service.title) : service.title != null) return false;
        if (summary != null ? !summary.equals(service.summary) : service.summary != null)
            return false;
        if (small_image_url != null ? !small_image_url.equals(service.small_image_url) : service.small_image_url != null)
            return false;
        if (big_image_url != null ? !big_image_url.equals(service.big_image_url) : service.big_image_url != null)
            return false;
        if (url != null ? !url.equals(service.url) : service.url != null) return false;
        if (badge_url != null ? !badge_url.equals(service.badge_url) : service.badge_url != null)
            return false;
        // Delegates to ServiceTip.equals, which compares start_time, end_time and tip_url.
        if (tip != null ? !tip.equals(service.tip) : service.tip != null) return false;
        if (hot_title != null ? !hot_title.equals(service.hot_title) : service.hot_title != null)
            return false;
        if (hot_url != null ? !hot_url.equals(service.hot_url) : service.hot_url != null)
            return false;
        if (hot_icon_url != null ? !hot_icon_url.equals(service.hot_icon_url) : service.hot_icon_url != null)
            return false;
        return extra_small_image_url != null ? extra_small_image_url.equals(service.extra_small_image_url) : service.extra_small_image_url == null;
    }

    public String getBadge_url() {
        return badge_url;
    }

    public String getBig_image_url() {
        return big_image_url;
    }

    public String getExtra_small_image_url() {
        return extra_small_image_url;
    }

    public String getHot_icon_url() {
        return hot_icon_url;
    }

    public int getHot_order() {
        return hot_order;
    }

    public String getHot_title() {
        return hot_title;
    }

    public String getHot_url() {
        return hot_url;
    }

    public int getService_id() {
        return service_id;
    }

    @Override
    public ServiceType getService_type() {
        return ServiceType.from(service_type);
    }

    public String getSmall_image_url() {
        return small_image_url;
    }

    public String getSummary() {
        return summary;
    }

    public ServiceTip getTip() {
        return tip;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public int getUpdate_time() {
        return update_time;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public int hashCode() {
        // Starts from service_id and folds in each field with the multiplier 31. The field order
        // differs from equals, which changes only the resulting number, not its consistency with
        // equals. Int overflow wraps silently.
        int result = service_id;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (summary != null ? summary.hashCode() : 0);
        result = 31 * result + (small_image_url != null ? small_image_url.hashCode() : 0);
        result = 31 * result + (big_image_url != null ? big_image_url.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + service_type;
        result = 31 * result + update_time;
        result = 31 * result + (badge_url != null ? badge_url.hashCode() : 0);
        result = 31 * result + (tip != null ? tip.hashCode() : 0);
        result = 31 * result + (hot_title != null ? hot_title.hashCode() : 0);
        result = 31 * result + (hot_url != null ? hot_url.hashCode() : 0);
        result = 31 * result + (hot_icon_url != null ? hot_icon_url.hashCode() : 0);
        result = 31 * result + hot_order;
        result = 31 * result + (extra_small_image_url != null ? extra_small_image_url.hashCode() : 0);
        return result;
    }

    public void setBadge_url(String badge_url) {
        this.badge_url = badge_url;
    }

    public void setBig_image_url(String big_image_url) {
        this.big_image_url = big_image_url;
    }

    public void setExtra_small_image_url(String extra_small_image_url) {
        this.extra_small_image_url = extra_small_image_url;
    }

    public void setHot_icon_url(String hot_icon_url) {
        this.hot_icon_url = hot_icon_url;
    }

    public void setHot_order(int hot_order) {
        this.hot_order = hot_order;
    }

    public void setHot_title(String hot_title) {
        this.hot_title = hot_title;
    }

    public void setHot_url(String hot_url) {
        this.hot_url = hot_url;
    }

    public void setService_id(int service_id) {
        this.service_id = service_id;
    }

    /**
     * Takes a raw int rather than a ServiceType, so any value is accepted; codes with no matching
     * constant are reported as NONE by the getter.
     */
    public void setService_type(int service_type) {
        this.service_type = service_type;
    }

    public void setSmall_image_url(String small_image_url) {
        this.small_image_url = small_image_url;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTip(ServiceTip tip) {
        this.tip = tip;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdate_time(int update_time) {
        this.update_time = update_time;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
