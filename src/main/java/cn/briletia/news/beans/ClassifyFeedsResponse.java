/*
 * Holds one page of classified feed results: a total count, a has-new flag, the article list and
 * an optional NewCarRecommendation block. Setters fill it field by field, and equals and hashCode
 * read the same four fields, so equal instances get equal hashes when used as keys.
 */
package cn.briletia.news.beans;

import java.io.Serializable;
import java.util.List;

public class ClassifyFeedsResponse implements Serializable{

    private int total_count;
    private boolean is_has_new;
    private List<ArticleNews> article_newss;
    private NewCarRecommendation cars_ad;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ClassifyFeedsResponse that = (ClassifyFeedsResponse) o;

        // The primitive fields are checked first, then each reference field null-safely, so two
        // nulls count as a match.
        if (total_count != that.total_count) return false;
        if (is_has_new != that.is_has_new) return false;
        // List.equals compares element by element in order, so the same articles in a different
        // order make the responses unequal.
        if (article_newss != null ? !article_newss.equals(that.article_newss) : that.article_newss != null)
            return false;
        return cars_ad != null ? cars_ad.equals(that.cars_ad) : that.cars_ad == null;
    }

    public List<ArticleNews> getArticle_newss() {
        return article_newss;
    }

    public NewCarRecommendation getCars_ad() {
        return cars_ad;
    }

    public int getTotal_count() {
        return total_count;
    }

    @Override
    public int hashCode() {
        // The hash starts from the article list, then folds in the count, the flag as 1 or 0, and
        // the ad, multiplying by 31 each step; e.g. a null list, count 2, flag true and a null ad
        // give ((0*31+2)*31+1)*31+0 = 1953.
        int result = article_newss != null ? article_newss.hashCode() : 0;
        result = 31 * result + total_count;
        result = 31 * result + (is_has_new ? 1 : 0);
        result = 31 * result + (cars_ad != null ? cars_ad.hashCode() : 0);
        return result;
    }

    public boolean isIs_has_new() {
        return is_has_new;
    }

    public void setArticle_newss(List<ArticleNews> article_newss) {
        this.article_newss = article_newss;
    }

    public void setCars_ad(NewCarRecommendation cars_ad) {
        this.cars_ad = cars_ad;
    }

    public void setIs_has_new(boolean is_has_new) {
        this.is_has_new = is_has_new;
    }

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }
}
