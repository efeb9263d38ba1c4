/*
 * Abstract serializable base for service entries that holds display, link and share fields, plus a
 * type stored as an int and exposed as a ServiceType. The title and URL getters fall back to
 * service_title and jump_url when the primary value is blank. onServiceClick passes the entry and
 * an Activity to ServiceNavigator.handleService. Two nested callback interfaces let other code
 * receive a service result or an item click.
 */
package cn.briletia.martin.model.beans.main.service;

import android.app.Activity;

import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.dispatch.ServiceNavigator;

import java.io.Serializable;

public abstract class BaseService implements Serializable{
	private static final long serialVersionUID = 3141228008656265427L;

	private String jump_url;
	private String share_url;
	private String share_title;
	private String share_summary;
	private String share_image_url;
	private String title;
	private String service_title;
	private String url;
	private boolean allow_share;
	/**
	 * Kept as a raw int: setService_type takes an int, and getService_type converts it through
	 * ServiceType.from on every call.
	 */
	private int service_type;

	public String getJump_url() {
		return jump_url;
	}

	public String getService_title() {
		return service_title;
	}

	public ServiceType getService_type() {
		return ServiceType.from(service_type);
	}

	public String getShare_image_url() {
		return share_image_url;
	}

	public String getShare_summary() {
		return share_summary;
	}

	public String getShare_title() {
		return share_title;
	}

	public String getShare_url() {
		return share_url;
	}

	/**
	 * Falls back to service_title when StringUtils.isBlank reports title blank; for example, title
	 * null and service_title "A" returns "A".
	 */
	public String getTitle() {
		if (StringUtils.isBlank(title))
			return service_title;
		return title;
	}

	/**
	 * The same fallback for links: url is returned unless blank, otherwise jump_url is returned,
	 * and that may itself be null.
	 */
	public String getUrl() {
		if (StringUtils.isBlank(url))
			return jump_url;
		return url;
	}

	public boolean isAllow_share() {
		return allow_share;
	}

	public void onServiceClick(Activity activity) {
		ServiceNavigator.handleService(this, activity);
	}

	public void setAllow_share(boolean allow_share) {
		this.allow_share = allow_share;
	}

	public void setJump_url(String jump_url) {
		this.jump_url = jump_url;
	}

	public void setService_title(String service_title) {
		this.service_title = service_title;
	}

	public void setService_type(int service_type) {
		this.service_type = service_type;
	}

	public void setShare_image_url(String share_image_url) {
		this.share_image_url = share_image_url;
	}

	public void setShare_summary(String share_summary) {
		this.share_summary = share_summary;
	}

	public void setShare_title(String share_title) {
		this.share_title = share_title;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public interface ServiceCallback {
		void onServiceResult(BaseService service);
	}

	/**
	 * The check uses instanceof, so instances of two different subclasses compare equal when all
	 * ten fields match. Raw fields are compared, not the getTitle or getUrl fallbacks. So title
	 * "A" with service_title null is not equal to title null with service_title "A", even though
	 * getTitle returns "A" for both.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof BaseService)) return false;

		BaseService that = (BaseService) o;

		if (service_type != that.service_type) return false;
		if (allow_share != that.allow_share) return false;
		if (url != null ? !url.equals(that.url) : that.url != null) return false;
		if (share_title != null ? !share_title.equals(that.share_title) : that.share_title != null) return false;
		if (share_summary != null ? !share_summary.equals(that.share_summary) : that.share_summary != null)
			return false;
		if (share_image_url != null ? !share_image_url.equals(that.share_image_url) : that.share_image_url != null)
			return false;
		if (share_url != null ? !share_url.equals(that.share_url) : that.share_url != null) return false;
		if (jump_url != null ? !jump_url.equals(that.jump_url) : that.jump_url != null) return false;
		if (service_title != null ? !service_title.equals(that.service_title) : that.service_title != null)
			return false;
		return title != null ? title.equals(that.title) : that.title == null;

	}

	/**
	 * 列表里的服务被点开
	 */
	public interface OnServiceClickListener {
		void onServiceItemClick(BaseService service);
	}
}
