/*
 * Holds recommended themes, the ids of selected themes, an exhausted flag and the subscribed-theme
 * count. equals and hashCode compare and combine these four fields one by one.
 */
package cn.briletia.news.beans;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ThemeRecommendations implements Serializable {
    private static final long serialVersionUID = 5124838266114107337L;

    private List<ArticleNewsTheme> recommended_themes;
    private List<Integer> selected_theme_ids;
    private boolean exhausted;
    private int subscribing_theme_count;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ThemeRecommendations that = (ThemeRecommendations) o;

        // Primitive fields are checked first since they are cheapest; the list fields then use
        // List.equals, with null matching only null.
        if (exhausted != that.exhausted) {
            return false;
        }
        if (subscribing_theme_count != that.subscribing_theme_count) {
            return false;
        }
        if (recommended_themes != null ? !recommended_themes.equals(that.recommended_themes):
            that.recommended_themes != null) {
            return false;
        }
        return selected_theme_ids != null ? selected_theme_ids.equals(that.selected_theme_ids):
            that.selected_theme_ids == null;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination in field order; with both lists null, exhausted true
        // and count 2 it gives ((0*31+0)*31+1)*31+2 = 33.
        int result = recommended_themes != null ? recommended_themes.hashCode():0;
        result = 31 * result + (selected_theme_ids != null ? selected_theme_ids.hashCode():0);
        result = 31 * result + (exhausted ? 1:0);
        result = 31 * result + subscribing_theme_count;
        return result;
    }

    public List<ArticleNewsTheme> getRecommended_themes() {
        return recommended_themes;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it also change what equals and
     * hashCode see.
     */
    public List<Integer> getSelected_theme_ids() {
        return selected_theme_ids;
    }
}
