/*
 * Describes one bottom-tab entry: a numeric tab code, title, checked and unchecked icon URLs, a
 * tip, a checked colour, a GIF icon, a jump URL and a start/end time window. isValid tests that
 * window against the device clock in seconds, and getTabType turns the raw code into a
 * BaseTabController.TabType. equals, hashCode and toString all cover the same ten fields.
 */
package cn.briletia.martin.model.beans.main;

import androidx.annotation.NonNull;

import cn.briletia.martin.mvp.presenter.tab.controller.BaseTabController;

import java.io.Serializable;

public class TabInfo implements Serializable {

    /**
     * Codes for the tab field; the values are not contiguous, with 5, 6, 8 and 10 left unnamed
     * here, so code mapping a number back to a tab must not assume a dense range.
     */
    public static final int VIOLATION = 0;
    public static final int OIL = 1;
    public static final int LIFE = 2;
    public static final int ME = 3;
    public static final int HOME = 4;
    public static final int WEB = 7;
    public static final int NEWCAR = 9;
    public static final int SUPA_AI = 11;
    public static final int DIAN_PING = 12;
    public static final int BLACK_LORD_CARD = 13;

    private static final long serialVersionUID = -2570640422934629176L;

    /**
     * Raw code matched against the constants above; it defaults to 0, the VIOLATION code, when
     * never set.
     */
    private int tab;//标签类型 0违章 1加油 2生活 3 我的
    private String title;//tab栏标题
    private String checked_icon_url;//选中图标
    private String unchecked_icon_url;//未选中图标
    private String tip;//tip标签
    private String checked_tab_color;//选中颜色
    /**
     * Both times are compared with System.currentTimeMillis()/1000 in isValid, so they are read as
     * epoch seconds.
     */
    private int start_time;//生效起始时间
    private int end_time;//生效结束时间
    private String gif_icon_url;//选中gif图标
    private String jump_url;//跳转地址

    public String getChecked_icon_url() {
        return checked_icon_url;
    }

    public String getChecked_tab_color() {
        return checked_tab_color;
    }

    public int getEnd_time() {
        return end_time;
    }

    public String getGif_icon_url() {
        return gif_icon_url;
    }

    public String getJump_url() {
        return jump_url;
    }

    public int getStart_time() {
        return start_time;
    }

    public int getTab() {
        return tab;
    }

    @NonNull
    public BaseTabController.TabType getTabType() {
        // Conversion is left to TabType.getTypeByInt; the @NonNull annotation declares a non-null
        // result for whatever code is stored.
        return BaseTabController.TabType.getTypeByInt(tab);
    }

    public String getTip() {
        return tip;
    }

    public String getTitle() {
        return title;
    }

    public String getUnchecked_icon_url() {
        return unchecked_icon_url;
    }

    public boolean isValid() {
        // Milliseconds divided by 1000 give whole epoch seconds, then narrowed to int to match the
        // stored fields.
        int cur_time = (int) (System.currentTimeMillis() / 1000);
        // Half-open window: start_time 100 and end_time 200 make the tab valid at 100 and 199 but
        // not at 200. With both times left at 0, or start not below end, no moment qualifies and
        // the tab is never valid.
        return start_time <= cur_time && cur_time < end_time;

    }

    public void setChecked_icon_url(String checked_icon_url) {
        this.checked_icon_url = checked_icon_url;
    }

    public void setChecked_tab_color(String checked_tab_color) {
        this.checked_tab_color = checked_tab_color;
    }

    public void setEnd_time(int end_time) {
        this.end_time = end_time;
    }

    public void setGif_icon_url(String gif_icon_url) {
        this.gif_icon_url = gif_icon_url;
    }

    public void setJump_url(String jump_url) {
        this.jump_url = jump_url;
    }

    public void setStart_time(int start_time) {
        this.start_time = start_time;
    }

    public void setTab(int tab) {
        this.tab = tab;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnchecked_icon_url(String unchecked_icon_url) {
        this.unchecked_icon_url = unchecked_icon_url;
    }

    @Override

    public boolean equals(Object another) {
        if (this == another) return true;
        // Demands the exact runtime class, so a subclass instance never equals a TabInfo.
        if (another == null || super.getClass() != another.getClass()) return false;
        TabInfo that = (TabInfo) another;
        if (this.tab != that.tab) return false;
        if (this.start_time != that.start_time) return false;
        if (this.end_time != that.end_time) return false;
        // Null-safe string tests: two nulls match, null against any string does not.
        if (this.title != null ? !this.title.equals(that.title) : that.title != null)
            return false;
        if (this.checked_icon_url != null ? !this.checked_icon_url.equals(that.checked_icon_url) : that.checked_icon_url != null)
            return false;
        if (this.unchecked_icon_url != null ? !this.unchecked_icon_url.equals(that.unchecked_icon_url) : that.unchecked_icon_url != null)
            return false;
        if (this.tip != null ? !this.tip.equals(that.tip) : that.tip != null) return false;
        if (this.checked_tab_color != null ? !this.checked_tab_color.equals(that.checked_tab_color) : that.checked_tab_color != null)
            return false;
        if (this.jump_url != null ? !this.jump_url.equals(that.jump_url) : that.jump_url != null)
            return false;
        if (this.gif_icon_url != null ? !this.gif_icon_url.equals(that.gif_icon_url) : that.gif_icon_url != null)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Seeded with tab, then each of the other nine fields is folded in as 31*result plus its
        // hash, null strings counting 0; with tab 3 and the rest zero or null the result is
        // 3*31^9, wrapped to int.
        int result = tab;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (checked_icon_url != null ? checked_icon_url.hashCode() : 0);
        result = 31 * result + (unchecked_icon_url != null ? unchecked_icon_url.hashCode() : 0);
        result = 31 * result + (tip != null ? tip.hashCode() : 0);
        result = 31 * result + (checked_tab_color != null ? checked_tab_color.hashCode() : 0);
        result = 31 * result + start_time;
        result = 31 * result + end_time;
        result = 31 * result + (gif_icon_url != null ? gif_icon_url.hashCode() : 0);
        result = 31 * result + (jump_url != null ? jump_url.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Strings appear in single quotes and a null one prints as 'null', so the output cannot
        // tell a null from the text null.
        return "TabInfo{" +
                "tab=" + tab +
                ", title='" + title + '\'' +
                ", checked_icon_url='" + checked_icon_url + '\'' +
                ", unchecked_icon_url='" + unchecked_icon_url + '\'' +
                ", tip='" + tip + '\'' +
                ", checked_tab_color='" + checked_tab_color + '\'' +
                ", start_time=" + start_time +
                ", end_time=" + end_time +
                ", gif_icon_url='" + gif_icon_url + '\'' +
                ", jump_url='" + jump_url + '\'' +
                '}';
    }
}
