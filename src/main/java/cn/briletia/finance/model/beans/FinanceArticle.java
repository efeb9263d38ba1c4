/*
 * Holds one article's display data: id, title, an ArticleTag, cover and author, share flag and
 * urls, a detail url and an online_time. It is a settable bean with no logic beyond equals and
 * hashCode. Both of these take all nine fields, so any edit to a stored article changes its hash.
 */
package cn.briletia.finance.model.beans;

import java.io.Serializable;
import java.util.Objects;

public class FinanceArticle implements Serializable {
    private static final long serialVersionUID = -4516845369322232329L;

    /**
     * Share flags; setIs_share stores any int, and equals compares the raw value, so 2 and
     * CAN_SHARE count as different.
     */
    public static final int CAN_SHARE = 1;
    public static final int CANNOT_SHARE = 0;

    private int id;

    private String title;
    private ArticleTag tag;

    private String cover_url;
    private String author;

    private int is_share;
    private String share_url;
    private String article_detail_url;

    /**
     * Stored as a long and compared with == in equals; no conversion is applied anywhere in this
     * class.
     */
    private long online_time;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public ArticleTag getTag() {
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

    public long getOnline_time() {
        return online_time;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getArticle_detail_url() {
        return article_detail_url;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setArticle_detail_url(String article_detail_url) {
        this.article_detail_url = article_detail_url;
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

    public void setOnline_time(long online_time) {
        this.online_time = online_time;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public void setTag(ArticleTag tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FinanceArticle that = (FinanceArticle) o;

        if (id != that.id) return false;
        if (is_share != that.is_share) return false;
        if (online_time != that.online_time) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (cover_url != null ? !cover_url.equals(that.cover_url) : that.cover_url != null)
            return false;
        if (author != null ? !author.equals(that.author) : that.author != null) return false;
        // Enum constants are singletons, so == compares them fully and also treats two null tags
        // as equal.
        if (tag != that.tag) return false;
        if (share_url != null ? !share_url.equals(that.share_url) : that.share_url != null)
            return false;
        return article_detail_url != null ? article_detail_url.equals(that.article_detail_url) : that.article_detail_url == null;
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes each value and folds from a starting value of 1, so even an
        // all-default article gets a non-zero hash. The enum's hashCode is identity-based, so this
        // value can differ between runs of the program and should not be stored.
        return Objects.hash(getId(), getTitle(), getCover_url(), getAuthor(), getTag(), getIs_share(), getShare_url(),
                getArticle_detail_url(), getOnline_time());
    }
}
