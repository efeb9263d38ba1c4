/*
 * Wraps the list of favorite entries and hands equality and hashing to that list, so two wrappers
 * match when their entries match one by one in the same order.
 */
package cn.briletia.news.beans;

import java.io.Serializable;
import java.util.List;

public class FavoriteArticleNewsList implements Serializable{

    private static final long serialVersionUID = -2947209448142008655L;

    private List<FavoriteArticleNews> favorite_articles;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FavoriteArticleNewsList that = (FavoriteArticleNewsList) o;

        return favorite_articles != null ? favorite_articles.equals(that.favorite_articles) : that.favorite_articles == null;
    }

    public List<FavoriteArticleNews> getFavorite_articles() {
        return favorite_articles;
    }

    @Override
    public int hashCode() {
        // A null list hashes to 0, while an empty list hashes to 1 through List.hashCode, so the
        // two cases stay distinct.
        return favorite_articles != null ? favorite_articles.hashCode() : 0;
    }

    public void setFavorite_articles(List<FavoriteArticleNews> favorite_articles) {
        this.favorite_articles = favorite_articles;
    }
}
