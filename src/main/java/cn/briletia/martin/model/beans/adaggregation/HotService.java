/*
 * Describes one hot-service tile: icon URL, title, link, tag text and colour, description and
 * colour, plus three display flags. Value equality spans all ten fields, so lists of these tiles
 * compare equal element by element inside AdAggregationInfo. Strings are kept exactly as given and
 * nothing here parses them.
 */
package cn.briletia.martin.model.beans.adaggregation;

import java.io.Serializable;

/**
 * 热门服务实体类
 */
public class HotService implements Serializable {
    /**
     * Fixed so that instances written to a stream keep loading after changes that serialization
     * tolerates, such as added fields.
     */
    private static final long serialVersionUID = 6891678893805298565L;
    private String icon_url;
    private String title;
    private String link;
    private String tag_text;
    private String tag_color;
    private String desc;
    private String desc_color;
    /**
     * 是否展示title
     */
    private boolean showTitle;
    /**
     * 是否展示desc
     */
    private boolean showDesc;
    /**
     * 是否展示底部分隔线
     */
    private boolean showDivider;

    public String getDesc() {
        return desc;
    }

    public String getDesc_color() {
        return desc_color;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public String getLink() {
        return link;
    }

    public String getTag_color() {
        return tag_color;
    }

    public String getTag_text() {
        return tag_text;
    }

    public String getTitle() {
        return title;
    }

    public boolean isShowDesc() {
        return showDesc;
    }

    public boolean isShowDivider() {
        return showDivider;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDesc_color(String desc_color) {
        this.desc_color = desc_color;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setShowDesc(boolean showDesc) {
        this.showDesc = showDesc;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public void setTag_color(String tag_color) {
        this.tag_color = tag_color;
    }

    public void setTag_text(String tag_text) {
        this.tag_text = tag_text;
    }

    /**
     * Changing any field of an instance held in a HashSet, or used as a HashMap key, changes its
     * hash and can hide it from lookups.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Compares the three flags before the seven strings, with the strings checked null-safely;
     * only an object of exactly the same runtime class can match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HotService that = (HotService) o;

        if (showTitle != that.showTitle) return false;
        if (showDesc != that.showDesc) return false;
        if (showDivider != that.showDivider) return false;
        if (icon_url != null ? !icon_url.equals(that.icon_url) : that.icon_url != null)
            return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (link != null ? !link.equals(that.link) : that.link != null) return false;
        if (tag_text != null ? !tag_text.equals(that.tag_text) : that.tag_text != null)
            return false;
        if (tag_color != null ? !tag_color.equals(that.tag_color) : that.tag_color != null)
            return false;
        if (desc != null ? !desc.equals(that.desc) : that.desc != null) return false;
        return desc_color != null ? desc_color.equals(that.desc_color) : that.desc_color == null;

    }

    /**
     * Folds the seven strings in declaration order, counting null as 0, then the flags as 1 or 0,
     * multiplying by 31 at each step; for example, with all strings null, only showDivider true
     * gives 1, while only showTitle true gives 1, 31, then 961.
     */
    @Override
    public int hashCode() {
        int result = icon_url != null ? icon_url.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (link != null ? link.hashCode() : 0);
        result = 31 * result + (tag_text != null ? tag_text.hashCode() : 0);
        result = 31 * result + (tag_color != null ? tag_color.hashCode() : 0);
        result = 31 * result + (desc != null ? desc.hashCode() : 0);
        result = 31 * result + (desc_color != null ? desc_color.hashCode() : 0);
        // The flags enter last, so two tiles that differ in only one flag still get different
        // hashes, as the worked values above show.
        result = 31 * result + (showTitle ? 1 : 0);
        result = 31 * result + (showDesc ? 1 : 0);
        result = 31 * result + (showDivider ? 1 : 0);
        return result;
    }
}
