/*
 * Carries one theme as a serializable value object: identifier, name, subscriber count, the
 * subscription and push flags, subscription time, image address, descriptive content and a
 * selection flag. Equality and hashing include all nine instance fields, the selection flag among
 * them, so setSelected changes both equals and hashCode. An instance changed this way while it
 * sits in a hash-based set or map can no longer be found there.
 */
package cn.briletia.news.beans;

import java.io.Serializable;

public class ArticleNewsTheme implements Serializable {

	private static final long serialVersionUID = 8309002581971416228L;
	
	private int theme_id;
	private String theme;
	private int subscriber_count;
	private boolean subscribing;
	private boolean allow_push;
	private int subscribe_time;
	private String theme_image_url;
	private String content;
	/**
	 * The field name carries the is prefix, so its accessors are isSelected and setSelected rather
	 * than isIsSelected.
	 */
	private boolean isSelected;

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		// The six primitive fields are checked first by direct comparison, then the three strings
		// null-safely; a null string equals only another null.
		ArticleNewsTheme theme1 = (ArticleNewsTheme) o;

		if (theme_id != theme1.theme_id) return false;
		if (subscriber_count != theme1.subscriber_count) return false;
		if (subscribing != theme1.subscribing) return false;
		if (allow_push != theme1.allow_push) return false;
		if (subscribe_time != theme1.subscribe_time) return false;
		if (isSelected != theme1.isSelected) return false;
		if (theme != null ? !theme.equals(theme1.theme) : theme1.theme != null) return false;
		if (theme_image_url != null ? !theme_image_url.equals(theme1.theme_image_url) : theme1.theme_image_url != null)
			return false;
		return content != null ? content.equals(theme1.content) : theme1.content == null;
	}

	@Override
	public int hashCode() {
		// Starts from the id and mixes in each field with multiplier 31. Booleans add 1 for true
		// and 0 for false, and a null string adds 0.
		int result = theme_id;
		result = 31 * result + (theme != null ? theme.hashCode() : 0);
		result = 31 * result + subscriber_count;
		result = 31 * result + (subscribing ? 1 : 0);
		result = 31 * result + (allow_push ? 1 : 0);
		result = 31 * result + subscribe_time;
		result = 31 * result + (theme_image_url != null ? theme_image_url.hashCode() : 0);
		result = 31 * result + (content != null ? content.hashCode() : 0);
		result = 31 * result + (isSelected ? 1 : 0);
		return result;
	}

	public String getContent() {
		return content;
	}

	public int getSubscribe_time() {
		return subscribe_time;
	}
	public int getSubscriber_count() {
		return subscriber_count;
	}
	public String getTheme() {
		return theme;
	}
	public int getTheme_id() {
		return theme_id;
	}
	public String getTheme_image_url() {
		return theme_image_url;
	}
	public boolean isAllow_push() {
		return allow_push;
	}
	public boolean isSelected() {
		return isSelected;
	}
	public boolean isSubscribing() {
		return subscribing;
	}
	public void setAllow_push(boolean allow_push) {
		this.allow_push = allow_push;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	public void setSubscribe_time(int subscribe_time) {
		this.subscribe_time = subscribe_time;
	}
	public void setSubscriber_count(int subscriber_count) {
		this.subscriber_count = subscriber_count;
	}
	public void setSubscribing(boolean subscribing) {
		this.subscribing = subscribing;
	}
	public void setTheme(String theme) {
		this.theme = theme;
	}
	public void setTheme_id(int theme_id) {
		this.theme_id = theme_id;
	}
	public void setTheme_image_url(String theme_image_url) {
		this.theme_image_url = theme_image_url;
	}
}
