/*
 * Pairs an ArticleNewsTheme with enabled and selected flags; a flag a constructor leaves out stays
 * false. All three fields are public and can be changed after construction.
 */
package app.news.model;

import cn.briletia.news.beans.ArticleNewsTheme;

public class ArticleNewsThemeWrapper {

    public ArticleNewsTheme theme;
    public boolean enabled;
    public boolean selected;

    public ArticleNewsThemeWrapper(ArticleNewsTheme theme) {
        this.theme = theme;
    }

    public ArticleNewsThemeWrapper(ArticleNewsTheme theme, boolean enabled) {
        this.theme = theme;
        this.enabled = enabled;
    }

    public ArticleNewsThemeWrapper(ArticleNewsTheme theme, boolean enabled, boolean selected) {
        this.theme = theme;
        this.enabled = enabled;
        this.selected = selected;
    }
}
