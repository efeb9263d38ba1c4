/*
 * Wraps a single article list with value equality delegated to that list.
 */
package cn.briletia.news.beans;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ThemeArticlesInfo implements Serializable {

    private static final long serialVersionUID = -8748090990889188775L;
    private List<ArticleNews> articles;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ThemeArticlesInfo that = (ThemeArticlesInfo) o;

        // Null equals only null; otherwise List.equals compares size and elements in order.
        return articles != null ? articles.equals(that.articles) : that.articles == null;
    }

    @Override
    public int hashCode() {
        // Two instances holding null lists are equal and both hash to 0.
        return articles != null ? articles.hashCode() : 0;
    }

    public List<ArticleNews> getArticles() {
        return articles;
    }
}
