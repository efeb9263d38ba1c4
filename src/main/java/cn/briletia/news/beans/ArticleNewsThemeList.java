/*
 * Wraps a list of ArticleNewsTheme so the whole list can be passed as one serializable object.
 */
package cn.briletia.news.beans;

import java.io.Serializable;
import java.util.List;

public class ArticleNewsThemeList implements Serializable{


	private static final long serialVersionUID = -8486044339999125491L;
	
	private List<ArticleNewsTheme> themes;

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ArticleNewsThemeList that = (ArticleNewsThemeList) o;

		// Delegates to List.equals, which compares elements in order using
		// ArticleNewsTheme.equals; a null list equals only another null list.
		return themes != null ? themes.equals(that.themes) : that.themes == null;
	}

	@Override
	public int hashCode() {
		return themes != null ? themes.hashCode() : 0;
	}

	public List<ArticleNewsTheme> getThemes() {
		return themes;
	}

	public void setThemes(List<ArticleNewsTheme> themes) {
		this.themes = themes;
	}
}
