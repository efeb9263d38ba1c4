/*
 * Describes one service entry: id, numeric type code, texts, icon, link, update time and color.
 * copy, equals and hashCode each work over the same nine fields declared here, so a copied
 * instance compares equal and hashes the same as its source. The type is stored as a raw int and
 * is only turned into a ServiceType when it is read.
 */
package cn.briletia.martin.model.beans.main;

import cn.briletia.martin.model.beans.BaseService;
import cn.briletia.martin.model.beans.life.service.ServiceType;

import java.io.Serializable;

public class NewService extends BaseService implements Serializable {

    private static final long serialVersionUID = 5271424353576389342L;
    private int service_id;
    private String title;
    private String summary;
    private String tip;
    private String icon_url;
    private int service_type;
    private String url;
    private int update_time;
    private int color;

    /**
     * Overwrites every field declared in this class with the values from targetService. Fields
     * held in BaseService or added by subclasses are not copied. A null argument throws
     * NullPointerException.
     */
    public void copy(NewService targetService) {
        this.service_id = targetService.service_id;
        this.service_type = targetService.service_type;
        this.update_time = targetService.update_time;
        this.color = targetService.color;

        this.title = targetService.title;
        this.summary = targetService.summary;
        this.tip = targetService.tip;
        this.icon_url = targetService.icon_url;
        this.url = targetService.url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a NewService never equals an instance of a subclass, even
        // when all nine fields match.
        if (o == null || getClass() != o.getClass()) return false;

        NewService that = (NewService) o;

        if (service_id != that.service_id) return false;
        if (service_type != that.service_type) return false;
        if (update_time != that.update_time) return false;
        if (color != that.color) return false;
        // Each string check treats two nulls as equal and null versus non-null as different.
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (summary != null ? !summary.equals(that.summary) : that.summary != null) return false;
        if (tip != null ? !tip.equals(that.tip) : that.tip != null) return false;
        if (icon_url != null ? !icon_url.equals(that.icon_url) : that.icon_url != null)
            return false;
        return url != null ? url.equals(that.url) : that.url == null;

    }

    public int getColor() {
        return color;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public int getService_id() {
        return service_id;
    }

    @Override
    public ServiceType getService_type() {
        // The stored int is converted through ServiceType.from on every call; the setter accepts
        // the raw code unchanged.
        return ServiceType.from(service_type);
    }

    public String getSummary() {
        return summary;
    }

    public String getTip() {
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
        // Standard 31-multiplier chain over the same fields that equals compares, with null
        // strings contributing 0. Equal objects therefore get equal hashes; a field added to one
        // method must be added to the other.
        int result = service_id;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (summary != null ? summary.hashCode() : 0);
        result = 31 * result + (tip != null ? tip.hashCode() : 0);
        result = 31 * result + (icon_url != null ? icon_url.hashCode() : 0);
        result = 31 * result + service_type;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + update_time;
        result = 31 * result + color;
        return result;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public void setService_id(int service_id) {
        this.service_id = service_id;
    }

    public void setService_type(int service_type) {
        this.service_type = service_type;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTip(String tip) {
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
