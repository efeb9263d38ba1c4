/*
 * Plain data holder for one prepaid card banner: an image with a url, plus title, content, image
 * and url fields named for sharing. Every accessor just reads or writes its field; none validates
 * or supplies a default.
 */
package cn.briletia.martin.model.json.oil;

import cn.briletia.common.json.JSONBean;

import java.io.Serializable;

/**
 * Implements JSONBean alongside Serializable, as OilPrepayCard does, whereas
 * OilPrepayCardAccountInfo and OilPrepayCardConfig implement Serializable only.
 */
public class OilPrepayCardBanner implements Serializable, JSONBean {
	private static final long serialVersionUID = -5440423433358718104L;
	private String image_url;
	/**
	 * Numeric id that stays 0 when never set.
	 */
	private int oil_prepay_card_banner_id;
	private String share_content;
	private String share_image_url;
	private String share_title;
	private String share_url;
	/**
	 * Kept separate from share_url; the two are set and read independently.
	 */
	private String url;

	public String getImage_url() {
		return image_url;
	}

	public int getOil_prepay_card_banner_id() {
		return oil_prepay_card_banner_id;
	}

	public String getShare_content() {
		return share_content;
	}

	public String getShare_image_url() {
		return share_image_url;
	}

	public String getShare_title() {
		return share_title;
	}

	public String getShare_url() {
		return share_url;
	}

	public String getUrl() {
		return url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public void setOil_prepay_card_banner_id(int oil_prepay_card_banner_id) {
		this.oil_prepay_card_banner_id = oil_prepay_card_banner_id;
	}

	public void setShare_content(String share_content) {
		this.share_content = share_content;
	}

	public void setShare_image_url(String share_image_url) {
		this.share_image_url = share_image_url;
	}

	public void setShare_title(String share_title) {
		this.share_title = share_title;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
