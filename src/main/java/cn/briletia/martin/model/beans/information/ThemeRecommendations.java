/*
 * Serializable holder for a batch of recommended themes, a list of selected theme ids, and an
 * exhausted flag. Accessors store and return references as given, and equals and hashCode cover
 * all three fields.
 */
package cn.briletia.martin.model.beans.information;

import cn.briletia.news.beans.ArticleNewsTheme;

import java.io.Serializable;
import java.util.List;

public class ThemeRecommendations implements Serializable {
	private static final long serialVersionUID = 5124838266114107337L;

	private List<ArticleNewsTheme> recommended_themes;
	private List<Integer> selected_theme_ids;
	/**
	 * A primitive flag, so it reads false until setExhausted(true) is called.
	 */
	private boolean exhausted;

	public List<ArticleNewsTheme> getRecommended_themes() {
		return recommended_themes;
	}

	public void setRecommended_themes(List<ArticleNewsTheme> recommended_themes) {
		this.recommended_themes = recommended_themes;
	}

	public List<Integer> getSelected_theme_ids() {
		return selected_theme_ids;
	}

	public void setSelected_theme_ids(List<Integer> selected_theme_ids) {
		this.selected_theme_ids = selected_theme_ids;
	}

	public boolean isExhausted() {
		return exhausted;
	}

	public void setExhausted(boolean exhausted) {
		this.exhausted = exhausted;
	}

	@Override
	public boolean equals(Object object){
		if (this == object) return true;
		if (object == null || getClass() != object.getClass()) return false;

		ThemeRecommendations that = (ThemeRecommendations) object;

		// The primitive flag is checked first, then the two lists with null-safe comparison.
		if (exhausted != that.exhausted) return false;
		if (recommended_themes != null ? !recommended_themes.equals(that.recommended_themes) : that.recommended_themes != null)
			return false;
		return selected_theme_ids != null ? selected_theme_ids.equals(that.selected_theme_ids) : that.selected_theme_ids == null;

	}

	@Override
	public int hashCode(){
		int result = recommended_themes != null ? recommended_themes.hashCode() : 0;
		result = 31 * result + (selected_theme_ids != null ? selected_theme_ids.hashCode() : 0);
		// The flag adds 1 when true and 0 when false, so two objects differing only in it get
		// hashes one apart.
		result = 31 * result + (exhausted ? 1 : 0);
		return result;
	}
}
