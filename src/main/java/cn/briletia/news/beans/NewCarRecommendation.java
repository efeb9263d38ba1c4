/*
 * Describes a new-car recommendation block: a position, display colors and a background image URL,
 * a title, a "more" text and link, and a list of classify groups. Each group holds
 * NewCarRecommendationItem entries, and equals reaches through List.equals into each group's and
 * each item's equals, so equality is deep across all three classes. equals and hashCode cover the
 * same ten fields, which keeps equal instances on equal hashes.
 */
package cn.briletia.news.beans;

import java.io.Serializable;
import java.util.List;

public class NewCarRecommendation implements Serializable {

    private static final long serialVersionUID = -1511991124933228711L;

    /**
     * A position that was never set stays 0, which equals and hashCode treat like any other value.
     */
    private int position;
    private String navi_background_url;
    /**
     * Colors are kept as plain strings; nothing here parses or checks their format.
     */
    private String title_normal_color;
    private String title_select_color;
    private String follower_bar_color;
    private String border_color;

    private String interests_title;
    private String more_content;
    private String more_link;

    /**
     * Compared through List.equals, so the order of the groups matters.
     */
    private List<NewCarRecommendationClassify> classify;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NewCarRecommendation that = (NewCarRecommendation) o;

        // The int position is tested first; each later test returns false on the first differing
        // field, and two nulls count as a match.
        if (position != that.position) return false;
        if (navi_background_url != null ? !navi_background_url.equals(that.navi_background_url) : that.navi_background_url != null)
            return false;
        if (title_normal_color != null ? !title_normal_color.equals(that.title_normal_color) : that.title_normal_color != null)
            return false;
        if (title_select_color != null ? !title_select_color.equals(that.title_select_color) : that.title_select_color != null)
            return false;
        if (follower_bar_color != null ? !follower_bar_color.equals(that.follower_bar_color) : that.follower_bar_color != null)
            return false;
        if (border_color != null ? !border_color.equals(that.border_color) : that.border_color != null) return false;
        if (interests_title != null ? !interests_title.equals(that.interests_title) : that.interests_title != null)
            return false;
        // classify is tested before more_content and more_link; this order only decides which
        // mismatch ends the check, not the outcome.
        if (classify != null ? !classify.equals(that.classify) : that.classify != null) return false;
        if (more_content != null ? !more_content.equals(that.more_content) : that.more_content != null) return false;
        return more_link != null ? more_link.equals(that.more_link) : that.more_link == null;
    }

    public String getBorder_color() {
        return border_color;
    }

    public List<NewCarRecommendationClassify> getClassify() {
        return classify;
    }

    public String getFollower_bar_color() {
        return follower_bar_color;
    }

    public String getInterests_title() {
        return interests_title;
    }

    public String getMore_content() {
        return more_content;
    }

    public String getMore_link() {
        return more_link;
    }

    public String getNavi_background_url() {
        return navi_background_url;
    }

    public int getPosition() {
        return position;
    }

    public String getTitle_normal_color() {
        return title_normal_color;
    }

    public String getTitle_select_color() {
        return title_select_color;
    }

    @Override
    public int hashCode() {
        // Seeds with position and folds in each field as 31*result plus its hash, 0 for null, in
        // the same order as equals; with every reference field null the result is position times
        // 31 to the ninth power, in wrapping int arithmetic.
        int result = position;
        result = 31 * result + (navi_background_url != null ? navi_background_url.hashCode() : 0);
        result = 31 * result + (title_normal_color != null ? title_normal_color.hashCode() : 0);
        result = 31 * result + (title_select_color != null ? title_select_color.hashCode() : 0);
        result = 31 * result + (follower_bar_color != null ? follower_bar_color.hashCode() : 0);
        result = 31 * result + (border_color != null ? border_color.hashCode() : 0);
        result = 31 * result + (interests_title != null ? interests_title.hashCode() : 0);
        // The list's hash is built from each group's hashCode, so changing an item inside a group
        // after this object is stored in a hash set changes its hash there.
        result = 31 * result + (classify != null ? classify.hashCode() : 0);
        result = 31 * result + (more_content != null ? more_content.hashCode() : 0);
        result = 31 * result + (more_link != null ? more_link.hashCode() : 0);
        return result;
    }

    public void setBorder_color(String border_color) {
        this.border_color = border_color;
    }

    public void setClassify(List<NewCarRecommendationClassify> classify) {
        this.classify = classify;
    }

    public void setFollower_bar_color(String follower_bar_color) {
        this.follower_bar_color = follower_bar_color;
    }

    public void setInterests_title(String interests_title) {
        this.interests_title = interests_title;
    }

    public void setMore_content(String more_content) {
        this.more_content = more_content;
    }

    public void setMore_link(String more_link) {
        this.more_link = more_link;
    }

    public void setNavi_background_url(String navi_background_url) {
        this.navi_background_url = navi_background_url;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTitle_normal_color(String title_normal_color) {
        this.title_normal_color = title_normal_color;
    }

    public void setTitle_select_color(String title_select_color) {
        this.title_select_color = title_select_color;
    }

}
