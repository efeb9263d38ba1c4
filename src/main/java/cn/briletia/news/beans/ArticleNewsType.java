/*
 * Maps the content-type codes 0, 1 and 2 to IMAGES, VIDEO and TEXT.
 */
package cn.briletia.news.beans;

public enum ArticleNewsType {
    IMAGES(0),
    VIDEO(1),
    TEXT(2);

    private final int value;

    private ArticleNewsType(int value) {
        this.value = value;
    }

    /**
     * An unmatched code, such as 5, yields TEXT rather than null.
     */
    public static ArticleNewsType valueOf(int value) {
        for (ArticleNewsType articleNewsType : ArticleNewsType.values()) {
            if (articleNewsType.value == value) return articleNewsType;
        }
        return TEXT;
    }
}
