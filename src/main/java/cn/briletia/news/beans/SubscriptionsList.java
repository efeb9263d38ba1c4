/*
 * Carries a subscription feed: articles, recommended themes, counts of subscribed themes and new
 * articles, a recommendation reason, two ad lists and a car recommendation. equals and hashCode
 * cover the same eight data fields, so equal instances hash alike. Lombok supplies the setters,
 * and the hand-written getters stand in place of the ones it would generate.
 */
package cn.briletia.news.beans;

import cn.briletia.ad.model.SatelLinkAd;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SubscriptionsList implements Serializable {
    /**
     * Fixed stream identifier; altering it breaks deserialization of previously stored instances.
     */
    private static final long serialVersionUID = 2696109014860510508L;

    private List<ArticleNews> articles;
    private List<ArticleNewsTheme> recommended_themes;
    private int subscribing_theme_count;
    private int new_article_count;
    private String theme_recommendation_reason;
    private List<SatelLinkAd> satellink_article_ads;
    private List<SatelLinkAd> satellink_dsp_ads;
    private NewCarRecommendation cars_ad;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SubscriptionsList that = (SubscriptionsList) o;
        // Compares the two int counts first as a cheap early exit, then the reference fields with
        // Objects.equals, where null matches null. Equality requires every field to match.
        return !((subscribing_theme_count != that.subscribing_theme_count) ||
            (new_article_count != that.new_article_count) ||
            !Objects.equals(articles, that.articles) ||
            !Objects.equals(recommended_themes, that.recommended_themes) ||
            !Objects.equals(theme_recommendation_reason, that.theme_recommendation_reason) ||
            !Objects.equals(satellink_article_ads, that.satellink_article_ads) ||
            !Objects.equals(satellink_dsp_ads, that.satellink_dsp_ads) ||
            !Objects.equals(cars_ad, that.cars_ad));
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes the two counts into the array it hashes; the field order differs from
        // equals, which is harmless because only the set of fields has to agree.
        return Objects
            .hash(articles,
                recommended_themes,
                subscribing_theme_count,
                new_article_count,
                theme_recommendation_reason,
                satellink_article_ads,
                satellink_dsp_ads,
                cars_ad);
    }

    public List<ArticleNews> getArticles() {
        return articles;
    }

    public NewCarRecommendation getCars_ad() {
        return cars_ad;
    }

    public int getNew_article_count() {
        return new_article_count;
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

    /**
     * Zero when never set, since int fields default to 0.
     */
    public int getSubscribing_theme_count() {
        return subscribing_theme_count;
    }

    public String getTheme_recommendation_reason() {
        return theme_recommendation_reason;
    }
}
