/*
 * Holds one banner entry with an item id, image link, title, target link and summary, using plain
 * accessors with no conversion. equals and hashCode use all five fields, so two separately built
 * banners with the same content are equal, and RollNumCity relies on this when it compares its
 * nested banner.
 */
package cn.briletia.martin.model.beans.roll;

import java.io.Serializable;

public class RollBanner implements Serializable {
	private static final long serialVersionUID = 9003544823390308445L;
	private int item_id;
	private String image_url;
	private String title;
	private String url;
	private String summary;
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getItem_id() {
		return item_id;
	}
	public void setItem_id(int item_id) {
		this.item_id = item_id;
	}
	public String getImage_url() {
		return image_url;
	}
	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		RollBanner that = (RollBanner) o;

		if (item_id != that.item_id) return false;
		if (image_url != null ? !image_url.equals(that.image_url) : that.image_url != null) return false;
		if (summary != null ? !summary.equals(that.summary) : that.summary != null) return false;
		if (title != null ? !title.equals(that.title) : that.title != null) return false;
		return !(url != null ? !url.equals(that.url) : that.url != null);

	}

	@Override
	public int hashCode() {
		// Uses the usual 31-multiplier chain; for item_id 2 and every string null the result is 2,
		// 62, 1922, 59582, then 1847042.
		int result = item_id;
		result = 31 * result + (image_url != null ? image_url.hashCode() : 0);
		result = 31 * result + (summary != null ? summary.hashCode() : 0);
		result = 31 * result + (title != null ? title.hashCode() : 0);
		result = 31 * result + (url != null ? url.hashCode() : 0);
		return result;
	}
}
