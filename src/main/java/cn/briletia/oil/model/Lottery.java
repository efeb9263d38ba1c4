/*
 * Holds one lottery record as a mutable serializable bean of fourteen fields (two ints, one
 * boolean and eleven strings), each written through a setter and read through a getter or, for the
 * boolean, through is_theme(). No constructor is declared, so a new instance starts with zeros,
 * false and nulls until the setters run. equals and hashCode both read every one of the fourteen
 * fields, so equal objects always produce equal hashes.
 */
package cn.briletia.oil.model;

import java.io.Serializable;

public class Lottery implements Serializable {

    /**
     * Fixed stream version id; changing it makes previously serialized Lottery objects fail to
     * deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = -7667858851030761914L;

    private int lottery_id;

    private String title;

    private int lottery_status;

    private String banner_image_url;

    private String bottom_bg_color;

    private String title_bg_color;

    private String btn_color;

    private boolean is_theme;

    private String bottom_bg_border_color;

    private String summary;

    private String share_image_url;

    private String share_url;

    private String order_paid_summary;

    private String url;

    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Lottery lottery = (Lottery) o;

        // Primitive fields are compared with ==, and the first mismatch returns false without
        // checking the rest.
        if (lottery_id != lottery.lottery_id)
            return false;
        if (lottery_status != lottery.lottery_status)
            return false;
        if (is_theme != lottery.is_theme)
            return false;
        // Null-safe string comparison: two nulls count as equal, a null against a non-null counts
        // as different, and otherwise String.equals decides. Every string field below uses the
        // same pattern.
        if (title != null ? !title.equals(lottery.title) : lottery.title != null)
            return false;
        if (banner_image_url != null ? !banner_image_url.equals(lottery.banner_image_url)
                : lottery.banner_image_url != null)
            return false;
        if (bottom_bg_color != null ? !bottom_bg_color.equals(lottery.bottom_bg_color)
                : lottery.bottom_bg_color != null)
            return false;
        if (title_bg_color != null ? !title_bg_color.equals(lottery.title_bg_color)
                : lottery.title_bg_color != null)
            return false;
        if (btn_color != null ? !btn_color.equals(lottery.btn_color) : lottery.btn_color != null)
            return false;
        if (bottom_bg_border_color != null ? !bottom_bg_border_color.equals(lottery.bottom_bg_border_color)
                : lottery.bottom_bg_border_color != null)
            return false;
        if (summary != null ? !summary.equals(lottery.summary) : lottery.summary != null)
            return false;
        if (share_image_url != null ? !share_image_url.equals(lottery.share_image_url)
                : lottery.share_image_url != null)
            return false;
        if (share_url != null ? !share_url.equals(lottery.share_url) : lottery.share_url != null)
            return false;
        if (order_paid_summary != null ? !order_paid_summary.equals(lottery.order_paid_summary)
                : lottery.order_paid_summary != null)
            return false;
        // The last field's comparison result is returned directly instead of through another if.
        return url != null ? url.equals(lottery.url) : lottery.url == null;
    }

    public String getBanner_image_url() {
        return banner_image_url;
    }

    public String getBottom_bg_border_color() {
        return bottom_bg_border_color;
    }

    public String getBottom_bg_color() {
        return bottom_bg_color;
    }

    public String getBtn_color() {
        return btn_color;
    }

    public int getLottery_id() {
        return lottery_id;
    }

    public int getLottery_status() {
        return lottery_status;
    }

    public String getOrder_paid_summary() {
        return order_paid_summary;
    }

    public String getShare_image_url() {
        return share_image_url;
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

    public String getTitle_bg_color() {
        return title_bg_color;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Combines the same fourteen fields that equals checks, so the equals/hashCode contract holds.
     * The order differs from equals, which the contract allows, but reordering these lines would
     * change every hash value.
     */
    @Override
    public int hashCode() {
        // Each step multiplies by 31 and adds the next field's hash, with null strings adding 0.
        // With lottery_id 2, a null title and lottery_status 1, the first steps give 2, then 62,
        // then 1923. Int overflow in later steps wraps silently.
        int result = lottery_id;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + lottery_status;
        result = 31 * result + (banner_image_url != null ? banner_image_url.hashCode() : 0);
        result = 31 * result + (bottom_bg_color != null ? bottom_bg_color.hashCode() : 0);
        result = 31 * result + (title_bg_color != null ? title_bg_color.hashCode() : 0);
        result = 31 * result + (btn_color != null ? btn_color.hashCode() : 0);
        // The boolean contributes 1 for true and 0 for false.
        result = 31 * result + (is_theme ? 1 : 0);
        result = 31 * result + (bottom_bg_border_color != null ? bottom_bg_border_color.hashCode() : 0);
        result = 31 * result + (summary != null ? summary.hashCode() : 0);
        result = 31 * result + (share_image_url != null ? share_image_url.hashCode() : 0);
        result = 31 * result + (share_url != null ? share_url.hashCode() : 0);
        result = 31 * result + (order_paid_summary != null ? order_paid_summary.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

    /**
     * Reader for the boolean flag, named after the field itself; its writer is setIs_theme.
     */
    public boolean is_theme() {
        return is_theme;
    }

    /**
     * Setters change fields that equals and hashCode read. Changing a Lottery while it sits in a
     * HashSet or as a HashMap key leaves it in the wrong bucket, so lookups stop finding it.
     */
    public void setBanner_image_url(String banner_image_url) {
        this.banner_image_url = banner_image_url;
    }

    public void setBottom_bg_border_color(String bottom_bg_border_color) {
        this.bottom_bg_border_color = bottom_bg_border_color;
    }

    public void setBottom_bg_color(String bottom_bg_color) {
        this.bottom_bg_color = bottom_bg_color;
    }

    public void setBtn_color(String btn_color) {
        this.btn_color = btn_color;
    }

    public void setIs_theme(boolean is_theme) {
        this.is_theme = is_theme;
    }

    public void setLottery_id(int lottery_id) {
        this.lottery_id = lottery_id;
    }

    public void setLottery_status(int lottery_status) {
        this.lottery_status = lottery_status;
    }

    public void setOrder_paid_summary(String order_paid_summary) {
        this.order_paid_summary = order_paid_summary;
    }

    public void setShare_image_url(String share_image_url) {
        this.share_image_url = share_image_url;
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

    public void setTitle_bg_color(String title_bg_color) {
        this.title_bg_color = title_bg_color;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
