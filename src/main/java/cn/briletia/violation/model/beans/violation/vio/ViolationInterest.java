/*
 * Groups content shown next to violations: two lists of ArticleNews and a single InterestEvent
 * that holds an icon URL, summary, theme and link. Both classes build equals and hashCode from
 * java.util.Objects, so null fields need no checks, and equality reaches into the list elements
 * and the event.
 */
package cn.briletia.violation.model.beans.violation.vio;

import cn.briletia.news.beans.ArticleNews;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class ViolationInterest implements Serializable {
    private List<ArticleNews> article_1;
    private List<ArticleNews> article_2;
    private InterestEvent article_3;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ViolationInterest that = (ViolationInterest) o;
        // List equality through Objects.equals is ordered and element by element, so the same
        // articles in another order make the objects unequal; two null lists are equal.
        return Objects.equals(article_1, that.article_1) &&
                Objects.equals(article_2, that.article_2) &&
                Objects.equals(article_3, that.article_3);
    }

    public List<ArticleNews> getArticle_1() {
        return article_1;
    }

    public List<ArticleNews> getArticle_2() {
        return article_2;
    }

    public InterestEvent getArticle_3() {
        return article_3;
    }

    @Override
    public int hashCode() {

        // Objects.hash gives each null field a zero contribution, which agrees with the
        // null-tolerant equals above.
        return Objects.hash(article_1, article_2, article_3);
    }

    public void setArticle_1(List<ArticleNews> article_1) {
        this.article_1 = article_1;
    }

    public void setArticle_2(List<ArticleNews> article_2) {
        this.article_2 = article_2;
    }

    public void setArticle_3(InterestEvent article_3) {
        this.article_3 = article_3;
    }

    /**
     * Declared without static, so each InterestEvent holds a reference to its enclosing
     * ViolationInterest and needs one to be created. Java serialization also writes that enclosing
     * object along with it.
     */
    public class InterestEvent implements Serializable {
        private String event_icon_url;
        private String summary;
        private String theme;
        private String url;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            InterestEvent that = (InterestEvent) o;
            // All four strings must match, two nulls count as equal, and the enclosing instance is
            // not compared.
            return Objects.equals(event_icon_url, that.event_icon_url) &&
                    Objects.equals(summary, that.summary) &&
                    Objects.equals(theme, that.theme) &&
                    Objects.equals(url, that.url);
        }

        public String getEvent_icon_url() {
            return event_icon_url;
        }

        public String getSummary() {
            return summary;
        }

        public String getTheme() {
            return theme;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public int hashCode() {
            return Objects.hash(event_icon_url, summary, theme, url);
        }

        public void setEvent_icon_url(String event_icon_url) {
            this.event_icon_url = event_icon_url;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public void setTheme(String theme) {
            this.theme = theme;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
