/*
 * Serializable holder for a subscription feed: counts of subscribed themes and new articles, a raw
 * list of ArticleItem entries, a derived list of ArticleNews, and recommended themes with a reason
 * string. translateArticleItemToArticleNews rebuilds the derived list from the raw one, so it must
 * run after setArticles for getArticleNews to reflect those items. Until then, articleNews holds
 * whatever setArticleNews last stored, or null. equals and hashCode use the counts, the derived
 * list, the themes and the reason, but not the raw articles list.
 */
package cn.briletia.martin.model.beans.information;

import cn.briletia.martin.model.beans.life.article.ArticleItem;
import cn.briletia.news.beans.ArticleNews;
import cn.briletia.news.beans.ArticleNewsTheme;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SubscriptionsList implements Serializable {
	private static final long serialVersionUID = 2696109014860510508L;

	private int subscribing_theme_count;
	private int new_article_count;
	private List<ArticleItem> articles;
	private List<ArticleNews> articleNews;
	private List<ArticleNewsTheme> recommended_themes;
	private String theme_recommendation_reason;

	public String getTheme_recommendation_reason() {
		return theme_recommendation_reason;
	}

	public void setTheme_recommendation_reason(String theme_recommendation_reason) {
		this.theme_recommendation_reason = theme_recommendation_reason;
	}

	public List<ArticleItem> getArticles() {
		return articles;
	}

	public void setArticles(List<ArticleItem> articles) {
		this.articles = articles;
	}

	public List<ArticleNews> getArticleNews() {
		return articleNews;
	}

	/**
	 * Always replaces articleNews with a new list, so a null or empty articles list yields an
	 * empty list rather than null. News items pass through as their own ArticleNews and service
	 * items are wrapped. Items of any other type, or whose matching payload is null, are dropped.
	 * For example, a news item, a service item with no service, and a plain ARTICLE item give a
	 * list of one.
	 */
	public void translateArticleItemToArticleNews() {
		articleNews = new ArrayList<>();

		if (articles != null && articles.size() != 0) {
			for (ArticleItem articleItem : articles) {
				if (articleItem.getItem_type() == ArticleItem.ArticleItemType.ARTICLE_NEWS && articleItem.getArticle_news() != null) {
					articleNews.add(articleItem.getArticle_news());
				} else if (articleItem.getItem_type() == ArticleItem.ArticleItemType.ARTICLE_SERVICE && articleItem.getService() != null) {
					// The wrapper is flagged justAd, keeps the whole source item, and takes the
					// service's id as its article id.
					ArticleNews articleService = new ArticleNews();
					articleService.setJustAd(true);
					articleService.setArticleItem(articleItem);
					articleService.setArticle_id(articleItem.getService().getArticle_service_id());
					articleNews.add(articleService);
				}
			}
		}
	}

	public void setArticleNews(List<ArticleNews> articleNews) {
		this.articleNews = articleNews;
	}

	public List<ArticleNewsTheme> getRecommended_themes() {
		return recommended_themes;
	}

	public void setRecommended_themes(List<ArticleNewsTheme> recommended_themes) {
		this.recommended_themes = recommended_themes;
	}

	public int getSubscribing_theme_count() {
		return subscribing_theme_count;
	}

	public void setSubscribing_theme_count(int subscribing_theme_count) {
		this.subscribing_theme_count = subscribing_theme_count;
	}

	public int getNew_article_count() {
		return new_article_count;
	}

	public void setNew_article_count(int new_article_count) {
		this.new_article_count = new_article_count;
	}

	@Override
	public boolean equals(Object object){
		if (this == object) return true;
		if (object == null || getClass() != object.getClass()) return false;

		SubscriptionsList that = (SubscriptionsList) object;

		if (subscribing_theme_count != that.subscribing_theme_count) return false;
		if (new_article_count != that.new_article_count) return false;
		if (articleNews != null ? !articleNews.equals(that.articleNews) : that.articleNews != null) return false;
		if (recommended_themes != null ? !recommended_themes.equals(that.recommended_themes) : that.recommended_themes != null)
			return false;
		return theme_recommendation_reason != null ? theme_recommendation_reason.equals(that.theme_recommendation_reason) : that.theme_recommendation_reason == null;

	}

	@Override
	public int hashCode(){
		int result = articleNews != null ? articleNews.hashCode() : 0;
		result = 31 * result + (recommended_themes != null ? recommended_themes.hashCode() : 0);
		result = 31 * result + subscribing_theme_count;
		result = 31 * result + new_article_count;
		result = 31 * result + (theme_recommendation_reason != null ? theme_recommendation_reason.hashCode() : 0);
		return result;
	}
}
