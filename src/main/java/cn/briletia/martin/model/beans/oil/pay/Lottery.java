/*
 * Serializable description of a lottery: its id, status, title, banner image, display colors,
 * theme flag, share texts and link. Two instances are compared by content, using every instance
 * field. equals and hashCode read the same field set, so equal lotteries hash alike in sets and
 * maps. Any field added to one of them has to be added to the other to keep that rule.
 */
package cn.briletia.martin.model.beans.oil.pay;

import java.io.Serializable;

public class Lottery implements Serializable {

	private static final long serialVersionUID = -7667858851030761914L;
	/**
	 * Compared last in equals and folded in last by hashCode.
	 */
	private String url;

	private int lottery_id;
	private String title;
	private int lottery_status;
	private String banner_image_url;

	/**
	 * The colors are kept as plain strings, and nothing in this class parses or checks them.
	 */
	private String bottom_bg_color;
	private String title_bg_color;
	private String btn_color;
	private String bottom_bg_border_color;

	/**
	 * Read through is_theme() and written through setIs_theme.
	 */
	private boolean is_theme;

	private String summary;
	private String share_image_url;
	private String share_url;
	private String order_paid_summary;

	/**
	 * Checks identity first, then the exact class, so a subclass instance never equals a Lottery.
	 * The three primitive fields are compared before the strings.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		Lottery lottery = (Lottery) o;

		if (lottery_id != lottery.lottery_id)
			return false;
		if (lottery_status != lottery.lottery_status)
			return false;
		if (is_theme != lottery.is_theme)
			return false;
		// Each string uses the same null-safe pattern: if this side is non-null, call equals;
		// otherwise the other side must be null too. Two nulls count as equal.
		if (title != null ? !title.equals(lottery.title) : lottery.title != null)
			return false;
		if (banner_image_url != null ? !banner_image_url.equals(lottery.banner_image_url)
				: lottery.banner_image_url != null)
			return false;
		if (bottom_bg_color != null ? !bottom_bg_color.equals(lottery.bottom_bg_color)
				: lottery.bottom_bg_color != null)
			return false;
		if (title_bg_color != null ? !title_bg_color.equals(lottery.title_bg_color) : lottery.title_bg_color != null)
			return false;
		if (btn_color != null ? !btn_color.equals(lottery.btn_color) : lottery.btn_color != null)
			return false;
		if (bottom_bg_border_color != null ? !bottom_bg_border_color.equals(lottery.bottom_bg_border_color)
				: lottery.bottom_bg_border_color != null)
			return false;
		if (summary != null ? !summary.equals(lottery.summary) : lottery.summary != null)
			return false;
		if (share_image_url != null ? !share_image_url.equals(lottery.share_image_url)
				: lottery.share_image_url != null)
			return false;
		if (share_url != null ? !share_url.equals(lottery.share_url) : lottery.share_url != null)
			return false;
		if (order_paid_summary != null ? !order_paid_summary.equals(lottery.order_paid_summary)
				: lottery.order_paid_summary != null)
			return false;
		return url != null ? url.equals(lottery.url) : lottery.url == null;

	}

	/**
	 * Folds the fields with multiplier 31 in a fixed order; a null string adds 0 and is_theme adds
	 * 1 or 0. For example, lottery_id 5, a null title and status 1 give 5, then 155, then 4806.
	 * int overflow wraps silently, and the fold order differs from equals without affecting
	 * consistency.
	 */
	@Override
	public int hashCode() {
		int result = lottery_id;
		result = 31 * result + (title != null ? title.hashCode() : 0);
		result = 31 * result + lottery_status;
		result = 31 * result + (banner_image_url != null ? banner_image_url.hashCode() : 0);
		result = 31 * result + (bottom_bg_color != null ? bottom_bg_color.hashCode() : 0);
		result = 31 * result + (title_bg_color != null ? title_bg_color.hashCode() : 0);
		result = 31 * result + (btn_color != null ? btn_color.hashCode() : 0);
		result = 31 * result + (is_theme ? 1 : 0);
		result = 31 * result + (bottom_bg_border_color != null ? bottom_bg_border_color.hashCode() : 0);
		result = 31 * result + (summary != null ? summary.hashCode() : 0);
		result = 31 * result + (share_image_url != null ? share_image_url.hashCode() : 0);
		result = 31 * result + (share_url != null ? share_url.hashCode() : 0);
		result = 31 * result + (order_paid_summary != null ? order_paid_summary.hashCode() : 0);
		result = 31 * result + (url != null ? url.hashCode() : 0);
		return result;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getLottery_id() {
		return lottery_id;
	}

	public void setLottery_id(int lottery_id) {
		this.lottery_id = lottery_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getLottery_status() {
		return lottery_status;
	}

	public void setLottery_status(int lottery_status) {
		this.lottery_status = lottery_status;
	}

	public String getBanner_image_url() {
		return banner_image_url;
	}

	public void setBanner_image_url(String banner_image_url) {
		this.banner_image_url = banner_image_url;
	}

	public String getBottom_bg_color() {
		return bottom_bg_color;
	}

	public void setBottom_bg_color(String bottom_bg_color) {
		this.bottom_bg_color = bottom_bg_color;
	}

	public String getTitle_bg_color() {
		return title_bg_color;
	}

	public void setTitle_bg_color(String title_bg_color) {
		this.title_bg_color = title_bg_color;
	}

	public String getBtn_color() {
		return btn_color;
	}

	public void setBtn_color(String btn_color) {
		this.btn_color = btn_color;
	}

	/**
	 * The getter keeps the field's name unchanged rather than the usual isXxx form, which matters
	 * to any tool that reads properties by getter name.
	 */
	public boolean is_theme() {
		return is_theme;
	}

	public void setIs_theme(boolean is_theme) {
		this.is_theme = is_theme;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getShare_image_url() {
		return share_image_url;
	}

	public void setShare_image_url(String share_image_url) {
		this.share_image_url = share_image_url;
	}

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	public String getOrder_paid_summary() {
		return order_paid_summary;
	}

	public void setOrder_paid_summary(String order_paid_summary) {
		this.order_paid_summary = order_paid_summary;
	}

	public String getBottom_bg_border_color() {
		return bottom_bg_border_color;
	}

	public void setBottom_bg_border_color(String bottom_bg_border_color) {
		this.bottom_bg_border_color = bottom_bg_border_color;
	}
}
