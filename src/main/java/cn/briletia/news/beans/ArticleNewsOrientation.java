/*
 * Maps orientation codes 0 and 1 to VERTICAL and HORIZONTAL.
 */
package cn.briletia.news.beans;

public enum ArticleNewsOrientation {
    VERTICAL(0),
    HORIZONTAL(1);

    private final int value;

    private ArticleNewsOrientation(int value) {
        this.value = value;
    }

    /**
     * An unmatched code, for example 2, falls back to VERTICAL, so callers never receive null.
     */
    public static ArticleNewsOrientation valueOf(int value) {
        for (ArticleNewsOrientation orientation : values()) {
            if (orientation.value == value) return orientation;
        }
        return VERTICAL;
    }
}
