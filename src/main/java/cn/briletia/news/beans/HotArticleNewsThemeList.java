/*
 * Wraps the list of top themes; equals and hashCode delegate to that list, so element order and
 * each theme's own equality decide a match.
 */
package cn.briletia.news.beans;

import java.io.Serializable;
import java.util.List;

public class HotArticleNewsThemeList implements Serializable {

    private static final long serialVersionUID = 41603866026452535L;

    private List<ArticleNewsTheme> top_themes;
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HotArticleNewsThemeList that = (HotArticleNewsThemeList) o;

        // Two wrappers with null lists compare equal, but a null list and an empty list do not,
        // since null matches only null.
        return top_themes != null ? top_themes.equals(that.top_themes) : that.top_themes == null;
    }

    public List<ArticleNewsTheme> getTop_themes() {
        return top_themes;
    }

    @Override
    public int hashCode() {
        return top_themes != null ? top_themes.hashCode() : 0;
    }

    public void setTop_themes(List<ArticleNewsTheme> top_themes) {
        this.top_themes = top_themes;
    }
}
