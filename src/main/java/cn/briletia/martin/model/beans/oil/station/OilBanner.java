/*
 * A serializable banner with display fields, share fields, a share flag and partner ad info. Most
 * display and share fields are readable through both getX and short-named accessors that return
 * the same field. equals and hashCode cover all ten fields, so two banners loaded separately with
 * the same content compare equal.
 */
package cn.briletia.martin.model.beans.oil.station;

import cn.briletia.martin.model.beans.PartnerAdInfo;

import java.io.Serializable;

public class OilBanner implements Serializable {
	private static final long serialVersionUID = -8873585375959777196L;
	private int oil_banner_id; //"id",
	private String title; //"标题",
	private String image_url; //"图片地址",
	private String url; //"跳转的网页地址",
	private String share_title; //"分享的标题",
	private String share_url; //"分享的网页地址",
	private String share_image_url; //"分享链接上的图片地址"
	private String share_summary; //"分享的文案"
	/**
	 * Defaults to false until set.
	 */
	private boolean allow_share; //是否允许分享
	private PartnerAdInfo partner_ad_info; //ad信息
	
	public PartnerAdInfo getPartner_ad_info() {
		return partner_ad_info;
	}
	public void setPartner_ad_info(PartnerAdInfo partner_ad_info) {
		this.partner_ad_info = partner_ad_info;
	}

	public boolean isAllow_share() {
		return allow_share;
	}

	public void setAllow_share(boolean allow_share) {
		this.allow_share = allow_share;
	}

	public String getShare_summary() {
		return share_summary;
	}

	public void setShare_summary(String share_summary) {
		this.share_summary = share_summary;
	}
	public int getOil_banner_id() {
		return oil_banner_id;
	}
	public void setOil_banner_id(int oil_banner_id) {
		this.oil_banner_id = oil_banner_id;
	}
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
	public String getShare_url() {
		return share_url;
	}
	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}
	public String getShare_image_url() {
		return share_image_url;
	}
	public void setShare_image_url(String share_image_url) {
		this.share_image_url = share_image_url;
	}
	public String getShare_title() {
		return share_title;
	}
	public void setShare_title(String share_title) {
		this.share_title = share_title;
	}
	
	/**
	 * This and the following short-named accessors return the same fields as their getX
	 * counterparts, with no extra logic.
	 */
	public String title() {
		return title;
	}
	
	public String url() {
		return url;
	}
	
	public String imageUrl() {
		return image_url;
	}
	
	public String shareTitle() {
		return share_title;
	}
	
	public String shareUrl() {
		return share_url;
	}
	
	public String shareImageUrl() {
		return share_image_url;
	}
	
	public String shareSummary() {
		return share_summary;
	}
	/**
	 * The id and allow_share are checked first because they are cheap primitive compares. The
	 * strings are then compared null-safely, so two null values count as equal. partner_ad_info
	 * relies on PartnerAdInfo's own equals.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		OilBanner oilBanner = (OilBanner) o;

		if (oil_banner_id != oilBanner.oil_banner_id) return false;
		if (allow_share != oilBanner.allow_share) return false;
		if (title != null ? !title.equals(oilBanner.title) : oilBanner.title != null)
			return false;
		if (image_url != null ? !image_url.equals(oilBanner.image_url) : oilBanner.image_url != null)
			return false;
		if (url != null ? !url.equals(oilBanner.url) : oilBanner.url != null) return false;
		if (share_title != null ? !share_title.equals(oilBanner.share_title) : oilBanner.share_title != null)
			return false;
		if (share_summary != null ? !share_summary.equals(oilBanner.share_summary) : oilBanner.share_summary != null)
			return false;
		if (share_url != null ? !share_url.equals(oilBanner.share_url) : oilBanner.share_url != null)
			return false;
		if (share_image_url != null ? !share_image_url.equals(oilBanner.share_image_url) : oilBanner.share_image_url != null)
			return false;
		return !(partner_ad_info != null ? !partner_ad_info.equals(oilBanner.partner_ad_info) : oilBanner.partner_ad_info != null);
	}

	/**
	 * Uses the same field set as equals, though in a different order, which keeps equal banners
	 * hashing alike. allow_share contributes 1 for true and 0 for false.
	 */
	@Override
	public int hashCode() {
		int result = oil_banner_id;
		result = 31 * result + (title != null ? title.hashCode() : 0);
		result = 31 * result + (image_url != null ? image_url.hashCode() : 0);
		result = 31 * result + (url != null ? url.hashCode() : 0);
		result = 31 * result + (share_title != null ? share_title.hashCode() : 0);
		result = 31 * result + (share_summary != null ? share_summary.hashCode() : 0);
		result = 31 * result + (share_url != null ? share_url.hashCode() : 0);
		result = 31 * result + (share_image_url != null ? share_image_url.hashCode() : 0);
		result = 31 * result + (allow_share ? 1 : 0);
		// A null partner_ad_info contributes 0.
		result = 31 * result + (partner_ad_info != null ? partner_ad_info.hashCode() :0);
		return result;
	}
}
