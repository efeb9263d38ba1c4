/*
 * Holds one aggregation block: an integer id, lists of banners, hot services and service groups,
 * and text, image and link strings for an extra entry. equals and hashCode both cover all seven
 * fields. The list fields delegate to List.equals and List.hashCode, which compare elements in
 * order through each element's own equals. HotService defines value equality, so hot-service lists
 * with matching tiles compare equal.
 */
package cn.briletia.martin.model.beans.adaggregation;

import java.io.Serializable;
import java.util.List;

/**
 * 广告聚合模块数据实体类
 */
public class AdAggregationInfo implements Serializable {
    private static final long serialVersionUID = -7860308241161649990L;
    private int id;
    private List<AdAggregationBanner> banners;
    private List<HotService> hot_services;
    private List<ServiceGroup> groups;
    private String more_text;
    private String more_img;
    private String more_link;

    public List<AdAggregationBanner> getBanners() {
        return banners;
    }

    public List<ServiceGroup> getGroups() {
        return groups;
    }

    public List<HotService> getHot_services() {
        return hot_services;
    }

    public int getId() {
        return id;
    }

    public String getMore_img() {
        return more_img;
    }

    public String getMore_link() {
        return more_link;
    }

    public String getMore_text() {
        return more_text;
    }

    public void setBanners(List<AdAggregationBanner> banners) {
        this.banners = banners;
    }

    public void setGroups(List<ServiceGroup> groups) {
        this.groups = groups;
    }

    public void setHot_services(List<HotService> hot_services) {
        this.hot_services = hot_services;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMore_img(String more_img) {
        this.more_img = more_img;
    }

    public void setMore_link(String more_link) {
        this.more_link = more_link;
    }

    public void setMore_text(String more_text) {
        this.more_text = more_text;
    }

    /**
     * Checks id first, then each reference field null-safely; two lists holding the same elements
     * in a different order make the objects unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdAggregationInfo info = (AdAggregationInfo) o;

        if (id != info.id) return false;
        if (banners != null ? !banners.equals(info.banners) : info.banners != null) return false;
        if (hot_services != null ? !hot_services.equals(info.hot_services) : info.hot_services != null)
            return false;
        if (groups != null ? !groups.equals(info.groups) : info.groups != null) return false;
        if (more_text != null ? !more_text.equals(info.more_text) : info.more_text != null)
            return false;
        if (more_img != null ? !more_img.equals(info.more_img) : info.more_img != null)
            return false;
        return more_link != null ? more_link.equals(info.more_link) : info.more_link == null;

    }

    /**
     * Starts from id and folds the six reference fields with multiplier 31, counting null as 0 and
     * wrapping on int overflow; for example, id 5 with everything else null gives 5 × 31^6 =
     * 4437518405, which wraps to 142551109.
     */
    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (banners != null ? banners.hashCode() : 0);
        result = 31 * result + (hot_services != null ? hot_services.hashCode() : 0);
        result = 31 * result + (groups != null ? groups.hashCode() : 0);
        result = 31 * result + (more_text != null ? more_text.hashCode() : 0);
        result = 31 * result + (more_img != null ? more_img.hashCode() : 0);
        // Because list contents feed the hash, editing a list after placing this object in a
        // hash-based collection can make it unfindable there.
        result = 31 * result + (more_link != null ? more_link.hashCode() : 0);
        return result;
    }
}
