/*
 * Wraps the list of push-history articles, handing equality and hashing to that list null-safely,
 * so element order matters.
 */
package cn.briletia.news.beans;

import java.io.Serializable;
import java.util.List;

public class PushHistoryArticleListResponse implements Serializable {

    private static final long serialVersionUID = -4762418803728829192L;

    private List<ArticleNews> articles;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PushHistoryArticleListResponse that = (PushHistoryArticleListResponse) o;

        return articles != null ? articles.equals(that.articles) : that.articles == null;
    }

    public List<ArticleNews> getArticles() {
        return articles;
    }

    @Override
    public int hashCode() {
        // A null list hashes to 0 and an empty list to 1, so the two are told apart.
        return articles != null ? articles.hashCode() : 0;
    }

    public void setArticles(List<ArticleNews> articles) {
        this.articles = articles;
    }
}
