/*
 * Home-page service entry built on ServiceBase: it stores the service type as a raw int and
 * exposes it through getService_type as a ServiceType from ServiceType.from. copy, equals and
 * hashCode all work over the same nine fields declared here, so equal objects get equal hashes.
 * None of them calls the superclass, so no inherited state takes part.
 */
package cn.briletia.martin.model.json.mainpage;

import cn.briletia.martin.model.beans.life.service.ServiceType;

import java.io.Serializable;

public class NewService extends cn.briletia.martin.model.json.ServiceBase
		implements Serializable {
	private static final long serialVersionUID = 5271424353576389342L;

	private int service_id;
	private int service_type;
	private String url;

	public int getService_id() {
		return service_id;
	}

	/**
	 * 更新时间，单位为**秒级时间戳**
	 */
	private int update_time;

	private int color; // 用来表示这条服务信息状态的颜色

	private String title; // 服务信息的标题

	private String summary; // 服务信息的摘要
	private String tip; // 服务信息的警告tip

	private String icon_url; // 服务信息的图标

	public int getColor() {
		return color;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public String getSummary() {
		return summary;
	}

	public String getTip() {
		return tip;
	}

	public int getUpdate_time() {
		return update_time;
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

	/**
	 * Overwrites all nine fields with those of newService, sharing its String references; a null
	 * argument throws NullPointerException. After the copy, equals returns true when both objects
	 * are of the same class.
	 */
	public void copy(NewService newService) {
		this.service_id = newService.service_id;
		this.service_type = newService.service_type;
		this.update_time = newService.update_time;
		this.color = newService.color;
		this.title = newService.title;
		this.summary = newService.summary;
		this.tip = newService.tip;
		this.icon_url = newService.icon_url;
		this.url = newService.url;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Comparing getClass rather than using instanceof means a NewService never equals an
		// OnroadNewService, even with matching fields.
		if (o == null || getClass() != o.getClass())
			return false;

		NewService that = (NewService) o;

		if (service_id != that.service_id)
			return false;
		if (service_type != that.service_type)
			return false;
		if (update_time != that.update_time)
			return false;
		if (color != that.color)
			return false;
		// Each String field counts as equal when both sides are null, or when equals holds on the
		// non-null value.
		if (title != null ? !title.equals(that.title) : that.title != null)
			return false;
		if (summary != null ? !summary.equals(that.summary)
				: that.summary != null)
			return false;
		if (tip != null ? !tip.equals(that.tip) : that.tip != null)
			return false;
		if (icon_url != null ? !icon_url.equals(that.icon_url)
				: that.icon_url != null)
			return false;
		return url != null ? url.equals(that.url) : that.url == null;

	}

	@Override
	public int hashCode() {
		// Mixes the same nine fields as equals with the multiplier 31, wrapping on int overflow;
		// null strings count as 0, so objects equal under equals always hash alike.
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

	@Override
	public ServiceType getService_type() {
		// The stored int is converted on every call; setService_type takes the raw int, so getter
		// and setter use different types.
		return ServiceType.from(this.service_type);
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public String getTitle() {
		return title;
	}
}
