/*
 * Pairs a favorite record id with the article it points to; two records are equal only when both
 * the id and the article match, with a null article equal only to another null.
 */
package cn.briletia.news.beans;

import java.io.Serializable;

public class FavoriteArticleNews implements Serializable{

    private static final long serialVersionUID = -5534276181971928400L;

    private long favorite_id;
    private ArticleNews article;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FavoriteArticleNews that = (FavoriteArticleNews) o;

        if (favorite_id != that.favorite_id) return false;
        return article != null ? article.equals(that.article) : that.article == null;
    }

    public ArticleNews getArticle() {
        return article;
    }

    public long getFavorite_id() {
        return favorite_id;
    }

    @Override
    public int hashCode() {
        // The long id is folded to an int by XOR-ing its upper and lower 32 bits; e.g. id 5 with a
        // null article gives 5, then 31*5+0 = 155.
        int result = (int) (favorite_id ^ (favorite_id >>> 32));
        result = 31 * result + (article != null ? article.hashCode() : 0);
        return result;
    }

    public void setArticle(ArticleNews article) {
        this.article = article;
    }

    public void setFavorite_id(long favorite_id) {
        this.favorite_id = favorite_id;
    }
}
