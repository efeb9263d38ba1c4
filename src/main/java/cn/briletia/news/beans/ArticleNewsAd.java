/*
 * Holds one article-feed advertisement: text, target URL, theme image, image list or video, and
 * flags for theme and ad-tip display, plus two client-side values (whether the text is expanded
 * and the saved playback position). equals and hashCode extend FeedAd's with every one of these
 * fields, and getAdTypeDescribe turns the theme flag and the inherited ad type into a readable
 * label.
 */
package cn.briletia.news.beans;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class ArticleNewsAd extends FeedAd implements Serializable {
    /**
     * Kept fixed so serialized instances still deserialize after compatible field changes;
     * changing it makes previously serialized copies unreadable.
     */
    private static final long serialVersionUID = 6894991564009215319L;
    private String name;
    private String title;
    private String out_url;
    private String content;
    private String theme_image_url;
    private boolean show_ad_tip;
    private List<ArticleNewsImage> ad_images;
    private ArticleNewsVideo video;
    private boolean show_theme;
    /**
     * Set by the UI rather than the ad data, yet it takes part in equals and hashCode like the
     * other fields.
     */
    private boolean mIsTextExpand;
    private int mPlayPositionProgress;//播放位置记录

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOut_url() {
        return out_url;
    }

    public void setOut_url(String out_url) {
        this.out_url = out_url;

    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTheme_image_url() {
        return theme_image_url;
    }

    public void setTheme_image_url(String theme_image_url) {
        this.theme_image_url = theme_image_url;
    }

    public void setShow_ad_tip(boolean show_ad_tip) {
        this.show_ad_tip = show_ad_tip;
    }

    public List<ArticleNewsImage> getAd_images() {
        return ad_images;
    }

    public void setAd_images(List<ArticleNewsImage> ad_images) {
        this.ad_images = ad_images;
    }

    public ArticleNewsVideo getVideo() {
        return video;
    }

    public void setVideo(ArticleNewsVideo video) {
        this.video = video;
    }

    public boolean isShow_theme() {
        return show_theme;
    }

    public void setShow_theme(boolean show_theme) {
        this.show_theme = show_theme;
    }

    public boolean isShow_ad_tip() {
        return show_ad_tip;
    }

    public boolean isTextExpand() {
        return mIsTextExpand;
    }

    public void setTextExpand(boolean textExpand) {
        mIsTextExpand = textExpand;
    }

    public int getPlayPositionProgress() {
        return mPlayPositionProgress;
    }

    public void setPlayPositionProgress(int playPositionProgress) {
        mPlayPositionProgress = playPositionProgress;
    }

    @Override
    public int hashCode() {
        // Covers the same fields as equals, including the expand flag and playback position, so
        // changing either changes the hash; an instance should not be mutated while it is a key in
        // a hash-based collection.
        return Objects.hash(super.hashCode(), name, title, out_url, content, theme_image_url,
                ad_images, show_ad_tip, video, show_theme, mIsTextExpand, mPlayPositionProgress);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means a subclass instance never equals
        // an ArticleNewsAd, even with identical fields.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        ArticleNewsAd that = (ArticleNewsAd) o;
        return show_ad_tip == that.show_ad_tip &&
                show_theme == that.show_theme &&
                mIsTextExpand == that.mIsTextExpand &&
                mPlayPositionProgress == that.mPlayPositionProgress &&
                Objects.equals(name, that.name) &&
                Objects.equals(title, that.title) &&
                Objects.equals(out_url, that.out_url) &&
                Objects.equals(content, that.content) &&
                Objects.equals(theme_image_url, that.theme_image_url) &&
                Objects.equals(ad_images, that.ad_images) &&
                Objects.equals(video, that.video);
    }

    /**
     * Builds the label from two parts: a theme or normal-ad prefix chosen by isShow_theme, then a
     * form suffix for the ad type. For example, show_theme true with type VIDEO gives 主题广告视频形式; a
     * type matching none of the five cases leaves only the prefix.
     */
    public String getAdTypeDescribe() {
        StringBuilder desc = new StringBuilder();
        if (isShow_theme()) {
            desc.append("主题广告");
        } else {
            desc.append("普通广告");
        }
        switch (getAd_type()) {
            case BIG:
                desc.append("单图文大图形式");
                break;
            case SMALL:
                desc.append("单图文小图形式");
                break;
            case MULTI:
                desc.append("多图文形式");
                break;
            case NORMAL:
                desc.append("文章形式");
                break;
            case VIDEO:
                desc.append("视频形式");
                break;
        }
        return desc.toString();
    }
}
