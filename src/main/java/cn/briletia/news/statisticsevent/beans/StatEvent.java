/*
 * Carries one statistics event: an action and page code, four timing values, and optional banner,
 * theme and article details, all set through plain setters and read back through getters. equals
 * and hashCode cover the same nine fields, so two events holding equal values collapse to one
 * entry in hash-based collections. toString prints every field, nested objects included.
 */
package cn.briletia.news.statisticsevent.beans;

import cn.briletia.news.beans.StatArticleNewsInfo;

import java.io.Serializable;
import java.util.List;

public class StatEvent implements Serializable {
    private static final long serialVersionUID = -1972478761513922705L;

    /**
     * Requires the exact same class, so a subclass instance never equals a StatEvent; the three
     * reference fields are compared null-safely, with two nulls counting as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StatEvent statEvent = (StatEvent) o;

        if (action != statEvent.action) return false;
        if (page != statEvent.page) return false;
        if (time != statEvent.time) return false;
        if (stay_start_time != statEvent.stay_start_time) return false;
        if (stay_end_time != statEvent.stay_end_time) return false;
        if (time_type != statEvent.time_type) return false;
        if (life_banner_info != null ? !life_banner_info.equals(statEvent.life_banner_info) : statEvent.life_banner_info != null)
            return false;
        // List equality depends on element order, so the same themes in a different order make two
        // events unequal.
        if (theme_infos != null ? !theme_infos.equals(statEvent.theme_infos) : statEvent.theme_infos != null)
            return false;
        return !(article_info != null ? !article_info.equals(statEvent.article_info) : statEvent.article_info != null);

    }

    private int action;
    private int page;
    private int time;
    private int stay_start_time;
    private int stay_end_time;
    private StatLifeBannerInfo life_banner_info;
    private List<StatThemeInfo> theme_infos;
    private StatArticleNewsInfo article_info;
    private int time_type;

    public int getAction() {
        return action;
    }

    public StatArticleNewsInfo getArticle_info() {
        return article_info;
    }

    public StatLifeBannerInfo getLife_banner_info() {
        return life_banner_info;
    }

    public int getPage() {
        return page;
    }

    public int getStay_end_time() {
        return stay_end_time;
    }

    public int getStay_start_time() {
        return stay_start_time;
    }

    public List<StatThemeInfo> getTheme_infos() {
        return theme_infos;
    }

    public int getTime() {
        return time;
    }

    public int getTime_type() {
        return time_type;
    }

    @Override
    public int hashCode() {
        // Folds the fields in the same order as equals with multiplier 31, letting int arithmetic
        // wrap on overflow; for example, action 33 and page 5 give 31*33+5 = 1028 after the second
        // step.
        int result = action;
        result = 31 * result + page;
        result = 31 * result + time;
        result = 31 * result + stay_start_time;
        result = 31 * result + stay_end_time;
        // A null reference adds 0, which matches equals treating two nulls as equal.
        result = 31 * result + (life_banner_info != null ? life_banner_info.hashCode() : 0);
        result = 31 * result + (theme_infos != null ? theme_infos.hashCode() : 0);
        result = 31 * result + (article_info != null ? article_info.hashCode() : 0);
        result = 31 * result + time_type;
        return result;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setArticle_info(StatArticleNewsInfo article_info) {
        this.article_info = article_info;
    }

    public void setLife_banner_info(StatLifeBannerInfo life_banner_info) {
        this.life_banner_info = life_banner_info;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setStay_end_time(int stay_end_time) {
        this.stay_end_time = stay_end_time;
    }

    public void setStay_start_time(int stay_start_time) {
        this.stay_start_time = stay_start_time;
    }

    /**
     * Stores the caller's list reference as given, so later changes to that list change this
     * event's equals and hashCode results; the list must not be mutated while the event sits in a
     * hash set or map key.
     */
    public void setTheme_infos(List<StatThemeInfo> theme_infos) {
        this.theme_infos = theme_infos;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setTime_type(int time_type) {
        this.time_type = time_type;
    }

    @Override
    public String toString() {
        return "StatEvent{" +
                "action=" + action +
                ", page=" + page +
                ", time=" + time +
                ", stay_start_time=" + stay_start_time +
                ", stay_end_time=" + stay_end_time +
                ", life_banner_info=" + life_banner_info +
                ", theme_infos=" + theme_infos +
                ", article_info=" + article_info +
                ", time_type=" + time_type +
                '}';
    }
}
