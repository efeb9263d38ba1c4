/*
 * Groups eight strings as a plain bean: coupon and referral texts, an image URL and four share
 * fields, each with a getter and setter. Nothing is checked or derived, so any field may be null.
 */
package cn.briletia.martin.model.json;

import java.io.Serializable;

public class ReferralShareConfig implements Serializable {

	private static final long serialVersionUID = 1L;
	private String coupon_summary;
	private String coupon_title;
	private String image_url;
	private String referral_summary;
	/**
	 * The four share_ fields have the same names and types as those in ShareConfig. The two
	 * classes are not related, though, so moving values between them means copying each field by
	 * hand.
	 */
	private String share_image_url;
	private String share_summary;
	private String share_title;
	private String share_url;
	public String getCoupon_summary() {
		return coupon_summary;
	}
	public String getCoupon_title() {
		return coupon_title;
	}
	public String getImage_url() {
		return image_url;
	}
	public String getReferral_summary() {
		return referral_summary;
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
	public void setCoupon_summary(String coupon_summary) {
		this.coupon_summary = coupon_summary;
	}
	public void setCoupon_title(String coupon_title) {
		this.coupon_title = coupon_title;
	}
	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
	public void setReferral_summary(String referral_summary) {
		this.referral_summary = referral_summary;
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
