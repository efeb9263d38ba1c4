/*
 * Serializable holder for the latest headline banners, articles and a new-article count. Neither
 * list getter ever returns null: an unset list reads back as an empty list.
 */
package cn.briletia.martin.model.beans.life;

import cn.briletia.martin.model.beans.life.article.ArticleItem;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class CarHeadlinesLatestInfo implements Serializable {
    private static final long serialVersionUID = 5509304508964408235L;

    private List<ArticleItem> banners;
    private List<ArticleItem> articles;
    private int new_article_count;

    public List<ArticleItem> getBanners() {
        // Collections.emptyList is immutable, so callers must not add to the result when no list
        // was set. A list that was set comes back as the same reference.
        return banners == null ? Collections.<ArticleItem>emptyList() : banners;
    }

    public void setBanners(List<ArticleItem> banners) {
        this.banners = banners;
    }

    public List<ArticleItem> getArticles() {
        return articles == null ? Collections.<ArticleItem>emptyList() : articles;
    }

    public void setArticles(List<ArticleItem> articles) {
        this.articles = articles;
    }

    public int getNew_article_count() {
        return new_article_count;
    }

    public void setNew_article_count(int new_article_count) {
        this.new_article_count = new_article_count;
    }
}
