/*
 * Holds a hongbao summary text together with the title, summary, image URL and link used for
 * sharing, as plain serializable properties. DirectPaymentOilOrder carries one of these as its
 * hongbao field, and all five values stay null until their setters run.
 */
package cn.briletia.martin.model.json.oil;

import java.io.Serializable;

public class HongbaoInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String getHongbao_summary() {
		return hongbao_summary;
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

	public void setHongbao_summary(String hongbao_summary) {
		this.hongbao_summary = hongbao_summary;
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

	private String hongbao_summary;
	private String share_title;
	private String share_summary;
	private String share_image_url;
	private String share_url;
}
