/*
 * Holds one batch of recommended content: a key, article and theme lists, banners, two ad lists,
 * two theme-recommendation text fields and a car recommendation. Lombok generates the setters and
 * any getter not written by hand. equals and hashCode cover the same nine fields, so instances
 * behave consistently in hash-based collections. The lists are stored as the references callers
 * set, without checks or copies.
 */
package cn.briletia.news.beans;

import cn.briletia.ad.model.SatelLinkAd;
import cn.briletia.news.oldnews.beans.ArticleItem;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RecommendationsList implements Serializable {
    /**
     * Kept fixed so serialized instances still load after compatible edits; changing it makes
     * previously serialized data fail to deserialize.
     */
    private static final long serialVersionUID = 6578638083253946644L;

    private String recommendation_key;
    private List<ArticleNews> articles;
    private List<ArticleNewsTheme> recommended_themes;
    private List<ArticleItem> banners;
    private List<SatelLinkAd> satellink_article_ads;
    private List<SatelLinkAd> satellink_dsp_ads;
    private String theme_recommendation_reason;
    private String theme_recommendation_type;
    private NewCarRecommendation cars_ad;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RecommendationsList that = (RecommendationsList) o;
        // True only when all nine fields match under Objects.equals, which treats two nulls as
        // equal; the negated OR chain is the same as an AND of equalities. List fields compare
        // element by element, so order matters.
        return !(
            !Objects.equals(recommendation_key, that.recommendation_key) ||
            !Objects.equals(articles, that.articles) ||
            !Objects.equals(recommended_themes, that.recommended_themes) ||
            !Objects.equals(banners, that.banners) ||
            !Objects.equals(satellink_article_ads, that.satellink_article_ads) ||
            !Objects.equals(satellink_dsp_ads, that.satellink_dsp_ads) ||
            !Objects.equals(theme_recommendation_reason, that.theme_recommendation_reason) ||
            !Objects.equals(theme_recommendation_type, that.theme_recommendation_type) ||
            !Objects.equals(cars_ad, that.cars_ad));
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal objects always get equal hash codes.
        return Objects.hash(
            recommendation_key,
            articles,
            recommended_themes,
            banners,
            satellink_article_ads,
            satellink_dsp_ads,
            theme_recommendation_reason,
            theme_recommendation_type,
            cars_ad);
    }

    /**
     * Hand-written getters take precedence, since Lombok skips generating a getter whose name
     * already exists.
     */
    public List<ArticleNews> getArticles() {
        return articles;
    }

    public List<ArticleItem> getBanners() {
        return banners;
    }

    public NewCarRecommendation getCars_ad() {
        return cars_ad;
    }

    public String getRecommendation_key() {
        return recommendation_key;
    }

    public List<ArticleNewsTheme> getRecommended_themes() {
        return recommended_themes;
    }

    public List<SatelLinkAd> getSatellink_article_ads() {
        return satellink_article_ads;
    }

    public List<SatelLinkAd> getSatellink_dsp_ads() {
        return satellink_dsp_ads;
    }

    public String getTheme_recommendation_reason() {
        return theme_recommendation_reason;
    }

    public String getTheme_recommendation_type() {
        return theme_recommendation_type;
    }
}
