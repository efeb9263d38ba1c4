/*
 * Serializable banner record that implements the Banner interface. Each Banner method (imageUrl,
 * title, url, shareImageUrl, shareSummary, shareUrl) returns the same field as the matching bean
 * getter, so the two sets of accessors always agree. oil_banner_id is reachable only through its
 * bean getter.
 */
package cn.briletia.martin.model.json.oil;

import cn.briletia.martin.widget.Banner;

import java.io.Serializable;

public class OilBanner implements Banner, Serializable {
	public String getImage_url() {
		return image_url;
	}

	public int getOil_banner_id() {
		return oil_banner_id;
	}

	public String getShare_image_url() {
		return share_image_url;
	}

	public String getShare_summary() {
		return share_summary;
	}

	public String getShare_url() {
		return share_url;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Banner-side view of image_url; renaming the field means updating both this method and
	 * getImage_url.
	 */
	@Override
	public String imageUrl() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public void setOil_banner_id(int oil_banner_id) {
		this.oil_banner_id = oil_banner_id;
	}

	public void setShare_image_url(String share_image_url) {
		this.share_image_url = share_image_url;
	}

	public void setShare_summary(String share_summary) {
		this.share_summary = share_summary;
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

	@Override
	public String shareImageUrl() {
		return share_image_url;
	}

	@Override
	public String shareSummary() {
		return share_summary;
	}

	@Override
	public String shareUrl() {
		return share_url;
	}

	@Override
	public String title() {
		return title;
	}

	@Override
	public String url() {
		return url;
	}

	private static final long serialVersionUID = -8873585375959777196L;
	private int oil_banner_id;
	private String image_url;
	private String url;
	private String title;
	private String share_image_url;
	private String share_summary;
	private String share_url;
}
