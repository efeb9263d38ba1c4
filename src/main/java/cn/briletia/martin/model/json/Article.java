/*
 * Holds one article: ids, title, summary, image and page URLs, counters for views, shares and
 * comments, flags that block comments or favorites, a favorite flag, type, source, tags and a list
 * of body image URLs. equals compares it by content across most of these fields, and
 * getFirstImageUrl picks the lead image out of image_urls. ArticleLite builds instances of it,
 * leaving the counters at zero.
 */
package cn.briletia.martin.model.json;

import cn.briletia.martin.model.beans.life.article.ArticleTag;

import java.io.Serializable;
import java.util.List;

public class Article implements Serializable {

    private static final long serialVersionUID = 2200907875493387954L;

    /**
     * article_id and original_id are longs while the counters and create_time are ints; equals
     * compares every one of these directly with !=.
     */
    private long article_id;
    private long original_id;
    private String title;
    private String summary;
    private int view_count;
    private String image_url;
    private int create_time;
    private String share_url;
    private String url;
    private boolean forbid_comment;
    private boolean forbid_favorite;
    private int share_count;
    private int comment_count;
    private boolean favorite;
    private String badge_image_url;
    private int article_type;
    private String article_type_name;
    /**
     * source, tags and image_urls have setters but no getters; they are also left out of equals,
     * so articles differing only in them compare equal.
     */
    private String source;
    private List<ArticleTag> tags;
    private List<String> image_urls;

    /**
     * Compares article_id, original_id, type and type name, badge and image URLs, share URL,
     * summary, title, url, the three counters, the favorite flag and both forbid flags, with null
     * strings equal to null. Because view, share and comment counts take part, the same article
     * read before and after a new view is not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // Comparing classes rather than using instanceof means a subclass instance is never equal
        // to a plain Article, so equals stays symmetric.
        if (getClass() != o.getClass()) {
            return false;
        }
        Article other = (Article) o;
        if (article_id != other.article_id) {
            return false;
        }
        if (article_type != other.article_type) {
            return false;
        }
        if (article_type_name == null) {
            if (other.article_type_name != null) {
                return false;
            }
        } else if (!article_type_name.equals(other.article_type_name)) {
            return false;
        }
        if (badge_image_url == null) {
            if (other.badge_image_url != null) {
                return false;
            }
        } else if (!badge_image_url.equals(other.badge_image_url)) {
            return false;
        }
        if (comment_count != other.comment_count) {
            return false;
        }
        if (create_time != other.create_time) {
            return false;
        }
        if (favorite != other.favorite) {
            return false;
        }
        if (forbid_comment != other.forbid_comment) {
            return false;
        }
        if (forbid_favorite != other.forbid_favorite) {
            return false;
        }
        if (image_url == null) {
            if (other.image_url != null) {
                return false;
            }
        } else if (!image_url.equals(other.image_url)) {
            return false;
        }
        if (original_id != other.original_id) {
            return false;
        }
        if (share_count != other.share_count) {
            return false;
        }
        if (share_url == null) {
            if (other.share_url != null) {
                return false;
            }
        } else if (!share_url.equals(other.share_url)) {
            return false;
        }
        if (summary == null) {
            if (other.summary != null) {
                return false;
            }
        } else if (!summary.equals(other.summary)) {
            return false;
        }
        if (title == null) {
            if (other.title != null) {
                return false;
            }
        } else if (!title.equals(other.title)) {
            return false;
        }
        if (url == null) {
            if (other.url != null) {
                return false;
            }
        } else if (!url.equals(other.url)) {
            return false;
        }
        if (view_count != other.view_count) {
            return false;
        }
        return true;
    }

    public long getArticle_id() {
        return article_id;
    }

    public int getArticle_type() {
        return article_type;
    }

    public String getArticle_type_name() {
        return article_type_name;
    }

    public String getBadge_image_url() {
        return badge_image_url;
    }

    /**
     * 正文的第一张图，没有图时为 null
     */
    public String getFirstImageUrl() {
        // Reads image_urls rather than the image_url field; with ["a", "b"] it returns "a", and a
        // null list is checked before isEmpty so no exception is thrown.
        return image_urls == null || image_urls.isEmpty() ? null : image_urls.get(0);
    }

    public int getComment_count() {
        return comment_count;
    }

    public int getCreate_time() {
        return create_time;
    }

    /**
     * image_url is a single URL separate from image_urls and is the one ArticleLite copies over;
     * getFirstImageUrl does not fall back to it.
     */
    public String getImage_url() {
        return image_url;
    }

    public long getOriginal_id() {
        return original_id;
    }

    public int getShare_count() {
        return share_count;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getView_count() {
        return view_count;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isForbid_comment() {
        return forbid_comment;
    }

    public boolean isForbid_favorite() {
        return forbid_favorite;
    }

    public void setArticle_id(long article_id) {
        this.article_id = article_id;
    }

    public void setArticle_type(int article_type) {
        this.article_type = article_type;
    }

    public void setArticle_type_name(String article_type_name) {
        this.article_type_name = article_type_name;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTags(List<ArticleTag> tags) {
        this.tags = tags;
    }

    /**
     * Stores the list reference as given, so later changes to the caller's list change what
     * getFirstImageUrl returns.
     */
    public void setImage_urls(List<String> image_urls) {
        this.image_urls = image_urls;
    }

    public void setBadge_image_url(String badge_image_url) {
        this.badge_image_url = badge_image_url;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public void setCreate_time(int create_time) {
        this.create_time = create_time;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setForbid_comment(boolean forbid_comment) {
        this.forbid_comment = forbid_comment;
    }

    public void setForbid_favorite(boolean forbid_favorite) {
        this.forbid_favorite = forbid_favorite;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setOriginal_id(long original_id) {
        this.original_id = original_id;
    }

    public void setShare_count(int share_count) {
        this.share_count = share_count;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setView_count(int view_count) {
        this.view_count = view_count;
    }

}
