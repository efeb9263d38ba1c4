/*
 * Holds an id, URL and status for a picture, with equality and hashing over all three fields.
 */
package cn.briletia.martin.model.beans;

import java.io.Serializable;

public class WebViewUpdatePic implements Serializable {

	private static final long serialVersionUID = -8081100591749765596L;

	private String id;
	private String url;
	private String status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// The exact-class check makes subclass instances unequal even with matching fields.
		if (o == null || getClass() != o.getClass())
			return false;

		WebViewUpdatePic that = (WebViewUpdatePic) o;

		// Each field is compared null-safely, so two nulls match and a null against a value does
		// not.
		if (id != null ? !id.equals(that.id) : that.id != null)
			return false;
		if (status != null ? !status.equals(that.status) : that.status != null)
			return false;
		return url != null ? url.equals(that.url) : that.url == null;

	}

	@Override
	public int hashCode() {
		// Combines id, status and URL with multiplier 31 in that order; three null fields give 0.
		int result = id != null ? id.hashCode() : 0;
		result = 31 * result + (status != null ? status.hashCode() : 0);
		result = 31 * result + (url != null ? url.hashCode() : 0);
		return result;
	}
}
