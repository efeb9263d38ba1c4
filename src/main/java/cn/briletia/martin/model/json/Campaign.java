/*
 * Holds one campaign record: an id, start and end times as ints, a title and link, an image link,
 * and separate share title, link and image values, all filled through the no-argument constructor
 * and setters. equals and hashCode both read all nine fields, so two instances holding the same
 * values count as equal and hash alike. Because the setters change fields that feed hashCode,
 * changing an instance after using it as a hash-set element or map key leaves it in the wrong
 * bucket.
 */
package cn.briletia.martin.model.json;

import cn.briletia.common.json.JSONBean;

public class Campaign implements JSONBean {
	private static final long serialVersionUID = -6049091487722284765L;

	private int end_time;
	private int start_time;
	private String url;
	private String title;
	private int campaign_id;
	private String image_url;
	private String share_title;
	private String share_url;
	private String share_image_url;

	/**
	 * Leaves every string null and every int zero until the setters run.
	 */
	public Campaign(){}

	@Override
	public int hashCode() {
		// Seeds with campaign_id and folds in each later field with multiplier 31, overflow
		// wrapping silently; e.g. id 1, end_time 2, start_time 3 gives 31*1+2=33, then
		// 31*33+3=1026 before the strings.
		int result = 31 * campaign_id + end_time;
		result = 31 * result + start_time;
		// A null string adds 0, so a null field and a string whose hashCode is 0 hash alike.
		result = 31 * result + (image_url == null ? 0 : image_url.hashCode());
		result = 31 * result + (share_image_url == null ? 0 : share_image_url.hashCode());
		result = 31 * result + (share_title == null ? 0 : share_title.hashCode());
		result = 31 * result + (share_url == null ? 0 : share_url.hashCode());
		result = 31 * result + (title == null ? 0 : title.hashCode());
		result = 31 * result + (url == null ? 0 : url.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object object) {
		if (this == object)
			return true;
		if (object == null)
			return false;
		// Exact class match, not instanceof, so a subclass instance is never equal to a plain
		// Campaign and equality stays symmetric.
		if (getClass() != object.getClass())
			return false;

		Campaign other = (Campaign) object;

		// Checks the same nine fields hashCode uses, so equal objects always get equal hashes.
		if (campaign_id != other.campaign_id)
			return false;
		if (end_time != other.end_time)
			return false;
		// Null-safe check repeated for each string: two nulls match, null against non-null does
		// not.
		if (image_url == null) {
			if (other.image_url != null)
				return false;
		} else if (!image_url.equals(other.image_url))
			return false;
		if (share_image_url == null) {
			if (other.share_image_url != null)
				return false;
		} else if (!share_image_url.equals(other.share_image_url))
			return false;
		if (share_title == null) {
			if (other.share_title != null)
				return false;
		} else if (!share_title.equals(other.share_title))
			return false;
		if (share_url == null) {
			if (other.share_url != null)
				return false;
		} else if (!share_url.equals(other.share_url))
			return false;
		if (start_time != other.start_time)
			return false;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		if (url == null) {
			if (other.url != null)
				return false;
		} else if (!url.equals(other.url))
			return false;

		return true;
	}

	public int getCampaign_id() {
		return campaign_id;
	}

	public int getEnd_time() {
		return end_time;
	}

	public String getImage_url() {
		return image_url;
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

	public int getStart_time() {
		return start_time;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public void setCampaign_id(int campaign_id) {
		this.campaign_id = campaign_id;
	}

	public void setEnd_time(int end_time) {
		this.end_time = end_time;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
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

	public void setStart_time(int start_time) {
		this.start_time = start_time;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}


}
