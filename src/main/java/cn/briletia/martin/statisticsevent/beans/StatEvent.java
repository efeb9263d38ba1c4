/*
 * Holds one behavior statistics event: an action code from StatAction, a page code from StatPage,
 * a duration and its type, and optional details about a banner, themes or an article. equals
 * compares all seven fields, and hashCode mixes the same seven, so equal events always hash alike.
 */
package cn.briletia.martin.statisticsevent.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 行为统计里面的Event的封装.
 * 
 */
public class StatEvent implements Serializable {
	public int getTime_type() {
		return time_type;
	}

	public void setTime_type(int time_type) {
		this.time_type = time_type;
	}

	private static final long serialVersionUID = -1972478761513922705L;
	/**
	 * Compared by value only, so any int is accepted here, not just the StatAction constants.
	 */
	private int action; //统计事件类型
	private int page; //统计发生时在那个页面
	//仅仅用于停留时间在这里给出
	private int time; //统计事件时长
	private int time_type; //统计事件时长的类型

   	//以下字段谨根据不同的事件替换
	private StatLifeBannerInfo life_banner_info; //记录哪个banner
	/**
	 * The list's own equals is used, so two theme lists match only with equal StatThemeInfo items
	 * in the same order.
	 */
	private List<StatThemeInfo> theme_infos; //定位具体主题
	private StatArticleNewsInfo article_info; //定位具体文章

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public StatLifeBannerInfo getLife_banner_info() {
		return life_banner_info;
	}

	public void setLife_banner_info(StatLifeBannerInfo life_banner_info) {
		this.life_banner_info = life_banner_info;
	}

	public List<StatThemeInfo> getTheme_infos() {
		return theme_infos;
	}

	public void setTheme_infos(List<StatThemeInfo> theme_infos) {
		this.theme_infos = theme_infos;
	}

	public StatArticleNewsInfo getArticle_info() {
		return article_info;
	}

	public void setArticle_info(StatArticleNewsInfo article_info) {
		this.article_info = article_info;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		StatEvent statEvent = (StatEvent) o;

		if (action != statEvent.action) return false;
		if (page != statEvent.page) return false;
		if (time != statEvent.time) return false;
		if (time_type != statEvent.time_type) return false;
		// For each optional detail, two nulls count as equal and a null never equals a value.
		if (life_banner_info != null ? !life_banner_info.equals(statEvent.life_banner_info) : statEvent.life_banner_info != null) return false;
		if (theme_infos != null ? !theme_infos.equals(statEvent.theme_infos) : statEvent.theme_infos != null) return false;
		return !(article_info != null ? !article_info.equals(statEvent.article_info) : statEvent.article_info != null);
	}

	@Override
	public int hashCode() {
		// The fields are folded with the multiplier 31 in a fixed order; time_type comes last here
		// even though equals checks it fourth.
		int result = action;
		result = 31 * result + page;
		result = 31 * result + time;
		result = 31 * result + (life_banner_info != null ? life_banner_info.hashCode() : 0);
		result = 31 * result + (theme_infos != null ? theme_infos.hashCode() : 0);
		result = 31 * result + (article_info != null ? article_info.hashCode() : 0);
		result = 31 * result + time_type;
		return result;
	}
}
