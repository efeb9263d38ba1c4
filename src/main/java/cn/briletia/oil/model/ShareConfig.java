/*
 * Holds the title, summary, image URL and link used for sharing, with equals and hashCode both
 * based on all four strings. Two null fields count as equal, and hashCode gives a null field 0, so
 * equal objects always hash the same. Every field has a setter, so changing one after the object
 * is used as a hash set element or map key changes its hash.
 */
package cn.briletia.oil.model;

import java.io.Serializable;

public class ShareConfig implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private String share_title;
	private String share_summary;
	private String share_image_url;
	private String share_url;
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
		// ShareConfig.
		if (o == null || getClass() != o.getClass()) return false;
		
		ShareConfig shareConfig = (ShareConfig) o;
		
		if (share_title != null ? !share_title.equals(shareConfig.share_title) : shareConfig.share_title != null)
			return false;
		if (share_summary != null ? !share_summary.equals(shareConfig.share_summary) : shareConfig.share_summary != null)
			return false;
		if (share_image_url != null ? !share_image_url.equals(shareConfig.share_image_url) : shareConfig.share_image_url != null)
			return false;
		return share_url != null ? share_url.equals(shareConfig.share_url) : shareConfig.share_url == null;
		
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
	
	@Override
	public int hashCode() {
		// Starts from the title's hash and folds in each following field as 31 * result plus that
		// field's hash.
		int result = share_title != null ? share_title.hashCode() : 0;
		result = 31 * result + (share_summary != null ? share_summary.hashCode() : 0);
		result = 31 * result + (share_image_url != null ? share_image_url.hashCode() : 0);
		result = 31 * result + (share_url != null ? share_url.hashCode() : 0);
		return result;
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
}
