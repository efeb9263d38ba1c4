/*
 * Holds a shorter article form: the fields of FinanceArticle without the detail url and online
 * time, tagged with FinanceArticleTag instead of ArticleTag. equals and hashCode cover all seven
 * fields. Because equals also demands the exact class, the two article types never equal each
 * other.
 */
package cn.briletia.finance.model.beans;

import java.io.Serializable;

public class FinanceArticleBase implements Serializable {
    private static final long serialVersionUID = 3902887943385950720L;

    private int id;

    private String title;
    private FinanceArticleTag tag;

    private String cover_url;
    private String author;

    private int is_share;
    private String share_url;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public FinanceArticleTag getTag() {
        return tag;
    }

    public String getAuthor() {
        return author;
    }

    public String getCover_url() {
        return cover_url;
    }

    public int getIs_share() {
        return is_share;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_share(int is_share) {
        this.is_share = is_share;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public void setTag(FinanceArticleTag tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FinanceArticleBase that = (FinanceArticleBase) o;

        if (id != that.id) return false;
        if (is_share != that.is_share) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (cover_url != null ? !cover_url.equals(that.cover_url) : that.cover_url != null)
            return false;
        if (author != null ? !author.equals(that.author) : that.author != null) return false;
        // The tag is an enum, so identity comparison suffices and two null tags count as equal.
        if (tag != that.tag) return false;
        return share_url != null ? share_url.equals(that.share_url) : that.share_url == null;
    }

    @Override
    public int hashCode() {
        // A hand-written 31-multiplier fold starting from id; for id 5 with every other field at
        // its default, 5 * 31^6 overflows and wraps to 142551109.
        int result = id;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (cover_url != null ? cover_url.hashCode() : 0);
        result = 31 * result + (author != null ? author.hashCode() : 0);
        // Enum hashCode is identity-based, so this hash can change between runs whenever a tag is
        // set.
        result = 31 * result + (tag != null ? tag.hashCode() : 0);
        result = 31 * result + is_share;
        result = 31 * result + (share_url != null ? share_url.hashCode() : 0);
        return result;
    }
}
