/*
 * Carries the display settings of one home-screen icon: numeric ids, a style code, several int
 * flags and an update time, plus string colours, icon URL, tag title and font colour. It extends
 * BaseService, yet equals and hashCode here look only at the thirteen fields declared in this
 * class, so any state held by BaseService has no effect on equality. Instances are serializable,
 * and the setters store values unchanged for the getters to return.
 */
package cn.briletia.martin.model.beans.main;

import cn.briletia.martin.model.beans.main.service.BaseService;

import java.io.Serializable;

public class HomeIcon extends BaseService implements Serializable {

    private static final long serialVersionUID = -5157340465454629587L;

    /**
     * Compared and hashed first; two icons with the same id but any other field differing are
     * still unequal.
     */
    private int id;//banner ID
    private int style;
    /**
     * Held as an int rather than a boolean, so equality compares the exact number stored, not just
     * zero against non-zero.
     */
    private int is_gif;//是否是gif
    private int display_ad_tip;//是否显示广告标签
    private int display_update;//是否显示更新标签
    private int review_tag;
    private int icon_id;
    /**
     * Stored as a plain int with no conversion in this class; callers decide how to read it.
     */
    private int display_update_time;
    /**
     * The two background colours are separate strings compared independently; swapping them makes
     * two icons unequal.
     */
    private String icon_background_color_down;
    private String icon_background_color_up;
    private String icon_url;
    private String tag_title;
    private String font_color;

    public int getDisplay_ad_tip() {
        return display_ad_tip;
    }

    public int getDisplay_update() {
        return display_update;
    }

    public int getDisplay_update_time() {
        return display_update_time;
    }

    public String getFont_color() {
        return font_color;
    }

    public String getIcon_background_color_down() {
        return icon_background_color_down;
    }

    public String getIcon_background_color_up() {
        return icon_background_color_up;
    }

    public int getIcon_id() {
        return icon_id;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public int getId() {
        return id;
    }

    public int getIs_gif() {
        return is_gif;
    }

    public int getReview_tag() {
        return review_tag;
    }

    public int getStyle() {
        return style;
    }

    public String getTag_title() {
        return tag_title;
    }

    public void setDisplay_ad_tip(int display_ad_tip) {
        this.display_ad_tip = display_ad_tip;
    }

    public void setDisplay_update(int display_update) {
        this.display_update = display_update;
    }

    public void setDisplay_update_time(int display_update_time) {
        this.display_update_time = display_update_time;
    }

    public void setFont_color(String font_color) {
        this.font_color = font_color;
    }

    public void setIcon_background_color_down(String icon_background_color_down) {
        this.icon_background_color_down = icon_background_color_down;
    }

    public void setIcon_background_color_up(String icon_background_color_up) {
        this.icon_background_color_up = icon_background_color_up;
    }

    public void setIcon_id(int icon_id) {
        this.icon_id = icon_id;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_gif(int is_gif) {
        this.is_gif = is_gif;
    }

    public void setReview_tag(int review_tag) {
        this.review_tag = review_tag;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setTag_title(String tag_title) {
        this.tag_title = tag_title;
    }

    @Override
    public boolean equals(Object another) {
        if (this == another) return true;
        // The exact-class test means a subclass instance never equals a HomeIcon, and super.equals
        // is not called, so BaseService fields are ignored.
        if(another==null || super.getClass()!= another.getClass())return false;
        HomeIcon that=(HomeIcon) another;
        if(this.id!=that.id)return false;
        if(this.style!=that.style)return false;
        if(this.icon_id!=that.icon_id)return false;
        if(this.is_gif!=that.is_gif)return false;
        if(this.display_ad_tip!=that.display_ad_tip)return false;
        if(this.display_update!=that.display_update)return false;
        if(this.review_tag!=that.review_tag)return false;
        if(this.display_update_time!=that.display_update_time)return false;
        // String fields use a null-safe test: two nulls match, but a null against any string, even
        // an empty one, does not.
        if(this.icon_background_color_down!=null? !this.icon_background_color_down.equals(that.icon_background_color_down): that.icon_background_color_down!=null)return false;
        if(this.icon_background_color_up!=null? !this.icon_background_color_up.equals(that.icon_background_color_up): that.icon_background_color_up!=null)return false;
        if(this.icon_url!=null? !this.icon_url.equals(that.icon_url): that.icon_url!=null)return false;
        if(this.tag_title!=null? !this.tag_title.equals(that.tag_title): that.tag_title!=null)return false;
        if(this.font_color!=null? !this.font_color.equals(that.font_color): that.font_color!=null)return false;
        return true;
    }

    @Override
    public int hashCode(){
        // Each step multiplies the running value by 31 and adds the next field, null strings
        // adding 0, and int overflow wraps silently; an icon whose fields are all zero or null
        // hashes to 0. The field set matches equals, so equal icons always hash alike.
        int result = this.id;
        result = result*31 + this.style;
        result = result*31 + this.is_gif;
        result = result*31 + this.display_ad_tip;
        result = result*31 + this.display_update;
        result = result*31 + this.review_tag;
        result = result*31 + this.icon_id;
        result = result*31 + this.display_update_time;
        result = result*31 + (this.icon_background_color_down!=null?this.icon_background_color_down.hashCode():0);
        result = result*31 + (this.icon_background_color_up!=null?this.icon_background_color_up.hashCode():0);
        result = result*31 + (this.icon_url!=null?this.icon_url.hashCode():0);
        result = result*31 + (this.tag_title!=null?this.tag_title.hashCode():0);
        result = result*31 + (this.font_color!=null?this.font_color.hashCode():0);
        return result;
    }
}
