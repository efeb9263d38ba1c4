/*
 * Pairs an outward link with its summary text as a serializable value object. Its equality and
 * hash depend on both strings, and each string is compared null-safely.
 */
package cn.briletia.news.beans;

import java.io.Serializable;

public class ArticleNewsOutURL implements Serializable {
    private String url;
    private String url_summary;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ArticleNewsOutURL that = (ArticleNewsOutURL) o;

        if (url_summary != null ? !url_summary.equals(that.url_summary) : that.url_summary != null) return false;
        return url != null ? url.equals(that.url) : that.url == null;
    }

    @Override
    public int hashCode() {
        // The hash starts from the summary and then mixes in the link with multiplier 31; when
        // both fields are null it is 0.
        int result = url_summary != null ? url_summary.hashCode() : 0;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

    public String getUrl() {
        return url;
    }

    public String getUrl_summary() {
        return url_summary;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUrl_summary(String url_summary) {
        this.url_summary = url_summary;
    }
}
