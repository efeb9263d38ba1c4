/*
 * Names one life theme by its numeric id and its text, for the theme list in a StatEvent. Equality
 * needs both to match, with two null texts counting as equal, and the hash combines the same two
 * fields.
 */
package cn.briletia.martin.statisticsevent.beans;

import java.io.Serializable;

public class StatThemeInfo implements Serializable {
    private static final long serialVersionUID = 5292335085652890179L;
	//对应的生活标签的序号
    private int theme_id;

    public int getTheme_id() {
        return theme_id;
    }

    public void setTheme_id(int theme_id) {
        this.theme_id = theme_id;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    private String theme;

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		StatThemeInfo that = (StatThemeInfo) o;

		if (theme_id != that.theme_id) return false;
		// A null theme equals only another null theme, so an id match with one text missing is not
		// equal.
		return !(theme != null ? !theme.equals(that.theme) : that.theme != null);

	}

	@Override
	public int hashCode() {
		int result = theme_id;
		// A null theme adds 0 to the hash, so the hash of id 5 with a null theme is 5 * 31 = 155.
		result = 31 * result + (theme != null ? theme.hashCode() : 0);
		return result;
	}
}
