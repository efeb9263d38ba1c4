/*
 * Maps the numeric source codes 0, 1 and 2 to WEICHE, OTHER and WEIBO.
 */
package cn.briletia.news.beans;

public enum ArticleNewsSource {
    WEICHE(0),
    OTHER(1),
    WEIBO(2);

    private final int value;

    private ArticleNewsSource(int value) {
        this.value = value;
    }

    /**
     * A code with no matching constant returns OTHER, never null.
     */
    public static ArticleNewsSource valueOf(int value) {
        for (ArticleNewsSource newsSource : ArticleNewsSource.values()) {
            if (newsSource.value == value) return newsSource;
        }
        return OTHER;
    }
}
