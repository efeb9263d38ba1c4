/*
 * Wraps the list of top articles; equals and hashCode delegate to that list, so element order and
 * each article's own equality decide a match.
 */
package cn.briletia.news.beans;

import java.io.Serializable;
import java.util.List;

public class HotArticleNewsList implements Serializable{

    private static final long serialVersionUID = -6680116541639774129L;

    private List<ArticleNews> top_articles;
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HotArticleNewsList that = (HotArticleNewsList) o;

        return top_articles != null ? top_articles.equals(that.top_articles) : that.top_articles == null;
    }

    public List<ArticleNews> getTop_articles() {
        return top_articles;
    }

    @Override
    public int hashCode() {
        // A null list hashes to 0 and an empty list to 1, so they hash apart.
        return top_articles != null ? top_articles.hashCode() : 0;
    }

    public void setTop_articles(List<ArticleNews> top_articles) {
        this.top_articles = top_articles;
    }
}
