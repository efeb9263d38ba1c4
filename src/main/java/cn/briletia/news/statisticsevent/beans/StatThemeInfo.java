/*
 * Pairs a numeric theme id with a theme string for statistics, and compares and hashes instances
 * by both values.
 */
package cn.briletia.news.statisticsevent.beans;

import java.io.Serializable;

public class StatThemeInfo implements Serializable {
    private static final long serialVersionUID = 5292335085652890179L;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StatThemeInfo that = (StatThemeInfo) o;

        if (theme_id != that.theme_id) return false;
        // Null-safe string comparison: two null themes are equal, while a null and a non-null
        // theme are not.
        return !(theme != null ? !theme.equals(that.theme) : that.theme != null);

    }

    private int theme_id;
    private String theme;

    public String getTheme() {
        return theme;
    }

    public int getTheme_id() {
        return theme_id;
    }

    @Override
    public int hashCode() {
        int result = theme_id;
        // A null theme adds 0; for example, theme_id 2 with a null theme hashes to 31*2 = 62.
        result = 31 * result + (theme != null ? theme.hashCode() : 0);
        return result;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public void setTheme_id(int theme_id) {
        this.theme_id = theme_id;
    }
}
