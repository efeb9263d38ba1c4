/*
 * Serializable value object for an article entry: title, summary, two image URLs, link and share
 * URLs, an int create_time and int ids. Its only methods beyond getters and setters are equals and
 * hashCode. Both cover all ten instance fields, so equal articles always hash alike.
 */
package cn.briletia.martin.model.beans.main.service;

import java.io.Serializable;

public class ItemArticle implements Serializable {

	private static final long serialVersionUID = 4555961712661624739L;
	private String title;
	private String summary;
	private String big_image_url;
	private String small_image_url;
	private String jump_title;
	private String url;
	private String share_url;
	/**
	 * A plain int; the class applies no conversion or range check to it.
	 */
	private int create_time;
	private int item_id;
	private int service_type;


	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public String getBig_image_url() {
		return big_image_url;
	}

	public String getSmall_image_url() {
		return small_image_url;
	}

	public String getJump_title() {
		return jump_title;
	}

	public String getUrl() {
		return url;
	}

	public int getCreate_time() {
		return create_time;
	}

	public int getItem_id() {
		return item_id;
	}

	public int getService_type() {
		return service_type;
	}

	public String getShare_url() {
		return share_url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setBig_image_url(String big_image_url) {
		this.big_image_url = big_image_url;
	}

	public void setSmall_image_url(String small_image_url) {
		this.small_image_url = small_image_url;
	}

	public void setJump_title(String jump_title) {
		this.jump_title = jump_title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCreate_time(int create_time) {
		this.create_time = create_time;
	}

	public void setItem_id(int item_id) {
		this.item_id = item_id;
	}

	public void setService_type(int service_type) {
		this.service_type = service_type;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// The getClass comparison means a subclass instance never equals an ItemArticle with
		// identical fields.
		if (o == null || getClass() != o.getClass()) return false;

		ItemArticle that = (ItemArticle) o;

		// The int fields are compared first, and the first mismatch returns false before any
		// string is checked.
		if (create_time != that.create_time) return false;
		if (item_id != that.item_id) return false;
		if (service_type != that.service_type) return false;
		if (title != null ? !title.equals(that.title) : that.title != null) return false;
		if (summary != null ? !summary.equals(that.summary) : that.summary != null) return false;
		if (big_image_url != null ? !big_image_url.equals(that.big_image_url) : that.big_image_url != null)
			return false;
		if (small_image_url != null ? !small_image_url.equals(that.small_image_url) : that.small_image_url != null)
			return false;
		if (url != null ? !url.equals(that.url) : that.url != null) return false;
		if (share_url != null ? !share_url.equals(that.share_url) : that.share_url != null) return false;
		return jump_title != null ? jump_title.equals(that.jump_title) : that.jump_title == null;

	}

	/**
	 * A 31-multiplier fold over all ten fields; int overflow simply wraps, which is allowed for
	 * hash values. Example: with item_id 1 and every other field null or 0, result stays 0 until
	 * item_id makes it 1, then service_type gives 31*1+0 = 31.
	 */
	@Override
	public int hashCode() {
		int result = title != null ? title.hashCode() : 0;
		result = 31 * result + (summary != null ? summary.hashCode() : 0);
		result = 31 * result + create_time;
		result = 31 * result + (big_image_url != null ? big_image_url.hashCode() : 0);
		result = 31 * result + (small_image_url != null ? small_image_url.hashCode() : 0);
		result = 31 * result + (url != null ? url.hashCode() : 0);
		result = 31 * result + (share_url != null ? share_url.hashCode() : 0);
		result = 31 * result + (jump_title != null ? jump_title.hashCode() : 0);
		result = 31 * result + item_id;
		result = 31 * result + service_type;
		return result;
	}
}
