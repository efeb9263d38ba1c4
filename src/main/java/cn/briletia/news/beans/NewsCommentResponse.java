/*
 * Carries two lists of article comments, ordinary and hot; equals and hashCode cover both lists
 * null-safely, so two responses match only when both lists match element by element in order.
 */
package cn.briletia.news.beans;

import java.io.Serializable;
import java.util.List;

public class NewsCommentResponse implements Serializable{

    private static final long serialVersionUID = -369029111453673101L;

    private List<ArticleNewsComment> comments;
    private List<ArticleNewsComment> hot_comments;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NewsCommentResponse that = (NewsCommentResponse) o;

        // The ordinary list is compared first, and a mismatch returns false before the hot list is
        // examined.
        if (comments != null ? !comments.equals(that.comments) : that.comments != null) return false;
        return hot_comments != null ? hot_comments.equals(that.hot_comments) : that.hot_comments == null;
    }

    public List<ArticleNewsComment> getComments() {
        return comments;
    }

    public List<ArticleNewsComment> getHot_comments() {
        return hot_comments;
    }

    @Override
    public int hashCode() {
        // Both lists empty give 31*1+1 = 32, while both null give 0.
        int result = comments != null ? comments.hashCode() : 0;
        result = 31 * result + (hot_comments != null ? hot_comments.hashCode() : 0);
        return result;
    }


    public void setComments(List<ArticleNewsComment> comments) {
        this.comments = comments;
    }

    public void setHot_comments(List<ArticleNewsComment> hot_comments) {
        this.hot_comments = hot_comments;
    }

}
