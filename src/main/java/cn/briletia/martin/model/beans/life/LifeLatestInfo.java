/*
 * Holds one snapshot of the life-page layout: a banner, groups of services, an article list with
 * its title, weather entries and a tail limit number. Each of these is filled through a setter and
 * read back through a getter. Equality and hashing rest on only four of the six fields, so two
 * snapshots that differ only in articles or article_service_title compare equal and hash alike.
 */
package cn.briletia.martin.model.beans.life;

import cn.briletia.martin.model.json.Article;
import cn.briletia.martin.model.beans.life.article.ArticleList;
import cn.briletia.martin.model.beans.life.service.ServiceGroup;
import cn.briletia.martin.model.json.TailLimitNum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *  生活的布局
 */
public class LifeLatestInfo implements Serializable {

    private static final long serialVersionUID = 2860384407972069765L;

    private ArticleList banner;
    private ArrayList<ServiceGroup> service_groups;
    private ArticleList articles;
    private String article_service_title;
    private ArrayList<Weather> weathers;
    private TailLimitNum tail_limit_num;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LifeLatestInfo that = (LifeLatestInfo) o;

        // Null-safe field check: a null field matches only a null field in the other object;
        // otherwise the field's own equals decides.
        if (banner != null ? !banner.equals(that.banner) : that.banner != null) return false;
        // ArrayList.equals compares element by element, and ServiceGroup keeps Object's equals, so
        // two lists match only when they hold the same group instances in the same order.
        if (service_groups != null ? !service_groups.equals(that.service_groups) : that.service_groups != null)
            return false;
        if (weathers != null ? !weathers.equals(that.weathers) : that.weathers != null)
            return false;
        return tail_limit_num != null ? tail_limit_num.equals(that.tail_limit_num) : that.tail_limit_num == null;
    }

    public String getArticle_service_title() {
        return article_service_title;
    }

    /**
     * The stored ArticleList is returned as List<Article>, which compiles only because ArticleList
     * is assignable to that type; the caller gets the same instance, not a copy.
     */
    public List<Article> getArticles() {
        return articles;
    }

    public ArticleList getBanner() {
        return banner;
    }

    /**
     * Widens the stored ArrayList to List; changes made through the returned list alter this
     * object.
     */
    public List<ServiceGroup> getService_groups() {
        return service_groups;
    }

    public TailLimitNum getTail_limit_num() {
        return tail_limit_num;
    }

    public ArrayList<Weather> getWeathers() {
        return weathers;
    }

    @Override
    public int hashCode() {
        // Built from the same four fields that equals checks, so equal objects always hash alike;
        // a null field counts as 0.
        int result = banner != null ? banner.hashCode() : 0;
        result = 31 * result + (service_groups != null ? service_groups.hashCode() : 0);
        result = 31 * result + (weathers != null ? weathers.hashCode() : 0);
        result = 31 * result + (tail_limit_num != null ? tail_limit_num.hashCode() : 0);
        return result;
    }

    public void setArticle_service_title(String article_service_title) {
        this.article_service_title = article_service_title;
    }

    public void setArticles(ArticleList articles) {
        this.articles = articles;
    }

    public void setBanner(ArticleList banner) {
        this.banner = banner;
    }

    public void setService_groups(ArrayList<ServiceGroup> service_groups) {
        this.service_groups = service_groups;
    }

    public void setTail_limit_num(TailLimitNum tail_limit_num) {
        this.tail_limit_num = tail_limit_num;
    }

    public void setWeathers(ArrayList<Weather> weathers) {
        this.weathers = weathers;
    }
}
