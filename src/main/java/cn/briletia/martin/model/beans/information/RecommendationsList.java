/*
 * Serializable holder for one recommendation result: a key string, a list of ArticleNews,
 * recommended ArticleNewsTheme entries with a reason string, and a list of ArticleItem banners.
 * The setters store the given references and the getters return them unchanged, so a field left
 * unset reads back as null. equals and hashCode both cover all five fields, which keeps the two
 * consistent for use in hash-based collections.
 */
package cn.briletia.martin.model.beans.information;

import cn.briletia.martin.model.beans.life.article.ArticleItem;
import cn.briletia.news.beans.ArticleNews;
import cn.briletia.news.beans.ArticleNewsTheme;

import java.io.Serializable;
import java.util.List;

public class RecommendationsList implements Serializable {
	private static final long serialVersionUID = 6578638083253946644L;
	private String recommendation_key;
	private List<ArticleNews> articles;
	private List<ArticleNewsTheme> recommended_themes;
	private String theme_recommendation_reason;

	/** banner相关信息 **/
	private List<ArticleItem> banners;

	public String getTheme_recommendation_reason() {
		return theme_recommendation_reason;
	}

	public void setTheme_recommendation_reason(String theme_recommendation_reason) {
		this.theme_recommendation_reason = theme_recommendation_reason;
	}

	public List<ArticleItem> getBanners() {
		return banners;
	}

	public void setBanners(List<ArticleItem> banners) {
		this.banners = banners;
	}

	public List<ArticleNews> getArticles() {
		return articles;
	}

	public void setArticles(List<ArticleNews> articles) {
		this.articles = articles;
	}

	public String getRecommendation_key() {
		return recommendation_key;
	}

	public void setRecommendation_key(String recommendation_key) {
		this.recommendation_key = recommendation_key;
	}

	public List<ArticleNewsTheme> getRecommended_themes() {
		return recommended_themes;
	}

	public void setRecommended_themes(List<ArticleNewsTheme> recommended_themes) {
		this.recommended_themes = recommended_themes;
	}

	@Override
	public boolean equals(Object object){
		if (this == object) return true;
		if (object == null || getClass() != object.getClass()) return false;

		RecommendationsList that = (RecommendationsList) object;

		// Each field follows the same null-safe pattern: a non-null field must equal the other's
		// value, and a null field matches only a null one. The first mismatch returns false.
		if (recommendation_key != null ? !recommendation_key.equals(that.recommendation_key) : that.recommendation_key != null)
			return false;
		if (articles != null ? !articles.equals(that.articles) : that.articles != null) return false;
		if (recommended_themes != null ? !recommended_themes.equals(that.recommended_themes) : that.recommended_themes != null)
			return false;
		if (banners != null ? !banners.equals(that.banners) : that.banners != null) return false;
		return theme_recommendation_reason != null ? theme_recommendation_reason.equals(that.theme_recommendation_reason) : that.theme_recommendation_reason == null;

	}

	@Override
	public int hashCode(){
		// Folds the same five fields as equals with the multiplier 31, and a null field adds 0.
		// With every field null the result stays 0 at each step.
		int result = recommendation_key != null ? recommendation_key.hashCode() : 0;
		result = 31 * result + (articles != null ? articles.hashCode() : 0);
		result = 31 * result + (recommended_themes != null ? recommended_themes.hashCode() : 0);
		result = 31 * result + (banners != null ? banners.hashCode() : 0);
		result = 31 * result + (theme_recommendation_reason != null ? theme_recommendation_reason.hashCode() : 0);
		return result;
	}
}
