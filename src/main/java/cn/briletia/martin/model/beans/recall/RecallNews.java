/*
 * Holds one recall news item: id, title, publish time, link, summary, share count and share image.
 * The publish time is stored as an int count of seconds; getPublish_date returns it formatted
 * through TimeUtils, while getRealPublishDate returns the raw seconds, so the getter and setter
 * for publish_date use different types. equals and hashCode cover all seven instance fields.
 */
package cn.briletia.martin.model.beans.recall;

import cn.briletia.martin.util.TimeUtils;

import java.io.Serializable;

public class RecallNews implements Serializable {

	private static final long serialVersionUID = 4158652290108018036L;
	private int news_id;
	private String title;
	/**
	 * Seconds, not milliseconds; both date getters read this single value.
	 */
	private int publish_date;
	private String url;
	private String summary;
	private int share_count;
	private String share_image_url;
	public String getShare_image_url() {
		return share_image_url;
	}
	public void setShare_image_url(String share_image_url) {
		this.share_image_url = share_image_url;
	}
	public int getShare_count() {
		return share_count;
	}
	public void setShare_count(int share_count) {
		this.share_count = share_count;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * 更新日期
	 */
	public String getPublish_date() {
		// Casting to long before multiplying by 1000 keeps the conversion to milliseconds from
		// overflowing int: 1,500,000,000 seconds times 1000 is far above 2,147,483,647.
		return TimeUtils.formatDate(((long)publish_date) * 1000);
	}

	/**
	 * 更新时间（秒）
	 * @return 更新时间（秒）
	 */
	public int getRealPublishDate() {
		// Returns the same unformatted value that setPublish_date stored.
		return publish_date;
	}

	/**
	 * 设置更新日期
	 * @param publish_date 更新时间（秒）
	 */
	public void setPublish_date(int publish_date) {
		this.publish_date = publish_date;
	}
	public int getNews_id() {
		return news_id;
	}
	public void setNews_id(int news_id) {
		this.news_id = news_id;
	}

	@Override
	public boolean equals(Object o) {
		// Two items match only if every field matches, including share_count, so the same news
		// with an updated share count compares unequal.
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		RecallNews that = (RecallNews) o;

		if (publish_date != that.publish_date) return false;
		if (news_id != that.news_id) return false;
		if (share_count != that.share_count) return false;
		if (title != null ? !title.equals(that.title) : that.title != null) return false;
		if (url != null ? !url.equals(that.url) : that.url != null) return false;
		if (summary != null ? !summary.equals(that.summary) : that.summary != null) return false;
		return !(share_image_url != null ? !share_image_url.equals(that.share_image_url) : that.share_image_url != null);

	}

	@Override
	public int hashCode() {
		int result = title != null ? title.hashCode() : 0;
		result = 31 * result + publish_date;
		result = 31 * result + news_id;
		result = 31 * result + (url != null ? url.hashCode() : 0);
		result = 31 * result + (summary != null ? summary.hashCode() : 0);
		result = 31 * result + share_count;
		result = 31 * result + (share_image_url != null ? share_image_url.hashCode() : 0);
		return result;
	}
}
