/*
 * Carries one message posted by an oil station as a serializable bean: its id, online time,
 * station name and icon, a title, content, an image and a link. The fields keep snake_case names
 * while the accessors use camelCase, and each accessor reads or writes one field directly. equals
 * and hashCode use all eight fields, and two null strings count as equal.
 */
package cn.briletia.martin.model.beans;

import java.io.Serializable;

public class OilStationMessage implements Serializable {
    private static final long serialVersionUID = -967253646532203389L;

    /**
     * Compared first in equals and used as the starting value of the hash.
     */
    private int message_id;
    private int online_time;
    private String oil_station_name;
    private String oil_station_icon_url;
    private String title;
    private String content;
    private String image_url;
    /**
     * A separate field from image_url; both take part in equals and hashCode.
     */
    private String url;

    public int getMessageId() {
        return message_id;
    }

    public void setMessageId(int message_id) {
        this.message_id = message_id;
    }

    public int getOnlineTime() {
        return online_time;
    }

    public void setOnlineTime(int online_time) {
        this.online_time = online_time;
    }

    public String getOilStationName() {
        return oil_station_name;
    }

    public void setOilStationName(String oil_station_name) {
        this.oil_station_name = oil_station_name;
    }

    public String getOilStationIconUrl() {
        return oil_station_icon_url;
    }

    public void setOilStationIconUrl(String oil_station_icon_url) {
        this.oil_station_icon_url = oil_station_icon_url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return image_url;
    }

    public void setImageUrl(String image_url) {
        this.image_url = image_url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Requires the exact same class, so a subclass instance never equals a plain one; strings
     * compare by content.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OilStationMessage that = (OilStationMessage) o;

        if (message_id != that.message_id) return false;
        if (online_time != that.online_time) return false;
        if (oil_station_name != null ? !oil_station_name.equals(that.oil_station_name) : that.oil_station_name != null)
            return false;
        if (oil_station_icon_url != null ? !oil_station_icon_url.equals(that.oil_station_icon_url) : that.oil_station_icon_url != null)
            return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (content != null ? !content.equals(that.content) : that.content != null) return false;
        if (image_url != null ? !image_url.equals(that.image_url) : that.image_url != null)
            return false;
        return !(url != null ? !url.equals(that.url) : that.url != null);

    }

    /**
     * Combines the fields in the same order as equals with multiplier 31; a null string adds 0, so
     * objects that are equal always hash alike.
     */
    @Override
    public int hashCode() {
        int result = message_id;
        result = 31 * result + online_time;
        result = 31 * result + (oil_station_name != null ? oil_station_name.hashCode() : 0);
        result = 31 * result + (oil_station_icon_url != null ? oil_station_icon_url.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (content != null ? content.hashCode() : 0);
        result = 31 * result + (image_url != null ? image_url.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }
}
