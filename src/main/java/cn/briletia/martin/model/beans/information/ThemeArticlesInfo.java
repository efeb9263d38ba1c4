/*
 * Serializable wrapper around a single list of ArticleNews. Equality and hashing delegate to that
 * list: a null list equals only another null list and hashes to 0.
 */
package cn.briletia.martin.model.beans.information;

import cn.briletia.news.beans.ArticleNews;

import java.io.Serializable;
import java.util.List;

public class ThemeArticlesInfo implements Serializable {
	private static final long serialVersionUID = -8748090990889188775L;

	private List<ArticleNews> articles;

	public List<ArticleNews> getArticles() {
		return articles;
	}

	public void setArticles(List<ArticleNews> articles) {
		this.articles = articles;
	}

	@Override
	public boolean equals(Object object){
		if (this == object) return true;
		if (object == null || getClass() != object.getClass()) return false;

		ThemeArticlesInfo that = (ThemeArticlesInfo) object;

		// Both lists must be non-null and equal, or both null.
		return articles != null ? articles.equals(that.articles) : that.articles == null;

	}

	@Override
	public int hashCode(){
		return articles != null ? articles.hashCode() : 0;
	}
}
