/*
 * Data bean for one service entry: summary text and its colour, tip and icon links, icon
 * background colours, an image link, an id and an update time, on top of whatever BaseService
 * holds. Two entries are equal only when they have the same runtime class, BaseService's equals
 * accepts them, and every field declared here matches. The class declares no hashCode of its own,
 * so hashing comes from BaseService or Object.
 */
package cn.briletia.martin.model.beans.main.service;

import java.io.Serializable;

public class Service extends BaseService implements Serializable {
    private static final long serialVersionUID = -3105272177686547272L;

    private String summary;
    private String summary_color;
    private String tip_url;
    private int service_id;
    private String icon_url;

    private String icon_background_color_up;
    private String icon_background_color_down;
    private String image_url;

    /**
     * Kept as a plain int. Because equals compares it, two copies of one service with different
     * update times are not equal.
     */
    private int update_time;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The getClass test runs first, so a subclass such as ServiceWithDsp never equals a plain
        // Service. super.equals then checks the inherited fields before the fields declared here.
        if (!super.equals(o)) return false;

        Service service = (Service) o;

        // The primitive fields are compared first. Each String comparison after them treats two
        // nulls as equal and a null against a value as unequal.
        if (service_id != service.service_id) return false;
        if (update_time != service.update_time) return false;
        if (summary != null ? !summary.equals(service.summary) : service.summary != null) return false;
        if (summary_color != null ? !summary_color.equals(service.summary_color) : service.summary_color != null)
            return false;
        if (tip_url != null ? !tip_url.equals(service.tip_url) : service.tip_url != null) return false;
        if (icon_url != null ? !icon_url.equals(service.icon_url) : service.icon_url != null) return false;
        if (icon_background_color_up != null ? !icon_background_color_up.equals(service.icon_background_color_up) : service.icon_background_color_up != null)
            return false;
        if (icon_background_color_down != null ? !icon_background_color_down.equals(service.icon_background_color_down) : service.icon_background_color_down != null)
            return false;
        return image_url != null ? image_url.equals(service.image_url) : service.image_url == null;

    }

    public String getIcon_background_color_down() {
        return icon_background_color_down;
    }

    public String getIcon_background_color_up() {
        return icon_background_color_up;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public String getImage_url() {
        return image_url;
    }

    public int getService_id() {
        return service_id;
    }

    public String getSummary() {
        return summary;
    }

    public String getSummary_color() {
        return summary_color;
    }

    public String getTip_url() {
        return tip_url;
    }

    public int getUpdate_time() {
        return update_time;
    }

    public void setIcon_background_color_down(String icon_background_color_down) {
        this.icon_background_color_down = icon_background_color_down;
    }

    public void setIcon_background_color_up(String icon_background_color_up) {
        this.icon_background_color_up = icon_background_color_up;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setService_id(int service_id) {
        this.service_id = service_id;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setSummary_color(String summary_color) {
        this.summary_color = summary_color;
    }

    public void setTip_url(String tip_url) {
        this.tip_url = tip_url;
    }

    public void setUpdate_time(int update_time) {
        this.update_time = update_time;
    }
}
