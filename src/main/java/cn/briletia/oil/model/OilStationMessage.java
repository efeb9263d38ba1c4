/*
 * Represents one message posted by a fuel station: its id, online timestamp, station name and
 * icon, title, content, image and link. The accessors use camelCase names while the fields keep
 * underscores. equals and hashCode both use all eight fields, so two messages are equal only when
 * every field matches, with null matching null.
 */
package cn.briletia.oil.model;

import java.io.Serializable;

public class OilStationMessage implements Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = -967253646532203389L;

	/**
	 * A plain int with no uniqueness check here; equality never relies on it alone.
	 */
	private int message_id;

	private int online_time; // 时间戳，server时间

	private String oil_station_name;

	private String oil_station_icon_url;

	private String title; // 消息标题

	private String content; // 消息内容

	private String image_url;

	private String url;

	public String getContent() {
		return content;
	}

	public String getImageUrl() {
		return image_url;
	}

	public int getMessageId() {
		return message_id;
	}

	public String getOilStationIconUrl() {
		return oil_station_icon_url;
	}

	public String getOilStationName() {
		return oil_station_name;
	}

	public int getOnlineTime() {
		return online_time;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setImageUrl(String image_url) {
		this.image_url = image_url;
	}

	public void setMessageId(int message_id) {
		this.message_id = message_id;
	}

	public void setOilStationIconUrl(String oil_station_icon_url) {
		this.oil_station_icon_url = oil_station_icon_url;
	}

	public void setOilStationName(String oil_station_name) {
		this.oil_station_name = oil_station_name;
	}

	public void setOnlineTime(int online_time) {
		this.online_time = online_time;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OilStationMessage that = (OilStationMessage) o;

        // The two int fields are checked before the six strings, so a different id or time returns
        // false without any string comparison.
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

    @Override
    public int hashCode() {
        // Starts from the id and folds in each field with a multiplier of 31, and int overflow
        // simply wraps. Example: id 1, time 2 and all strings null give 33 * 31^6.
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
