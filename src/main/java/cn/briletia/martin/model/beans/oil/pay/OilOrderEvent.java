/*
 * Serializable event entry made of a title, an image URL and a link URL, compared by content.
 * equals and hashCode both use all three fields null-safely, with two nulls counting as equal, so
 * they always agree.
 */
package cn.briletia.martin.model.beans.oil.pay;

import java.io.Serializable;

public class OilOrderEvent implements Serializable {

	private static final long serialVersionUID = 6325673431415279854L;
	private String title;
	private String image_url;
	private String url;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getImage_url() {
		return image_url;
	}
	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Requires the exact same class, then compares title, image_url and url in that order.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		OilOrderEvent that = (OilOrderEvent) o;

		if (title != null ? !title.equals(that.title) : that.title != null)
			return false;
		if (image_url != null ? !image_url.equals(that.image_url) : that.image_url != null)
			return false;
		return url != null ? url.equals(that.url) : that.url == null;
	}

	@Override
	public int hashCode() {
		// Starts from the title's hash (0 if null), then folds in image_url and url with 31. All
		// three null gives 0.
		int result = title != null ? title.hashCode() : 0;
		result = 31 * result + (image_url != null ? image_url.hashCode() : 0);
		result = 31 * result + (url != null ? url.hashCode() : 0);
		return result;
	}
}
