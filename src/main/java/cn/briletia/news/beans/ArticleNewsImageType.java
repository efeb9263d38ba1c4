/*
 * Maps the numeric image-type codes 0, 1 and 2 to enum constants, with NORMAL as the fallback.
 */
package cn.briletia.news.beans;

/**
 * 一个enum，说明imageType代表的含义
 * 0：普通图
 * 1：GIF图
 * 2：长图
 */
public enum ArticleNewsImageType {
    NORMAL(0),
    GIF(1),
    LONG(2);

    private final int value;

    private ArticleNewsImageType(int value) {
        this.value = value;
    }

    /**
     * Scans the constants in order; a code with no match, such as -1 or 3, yields NORMAL and never
     * null.
     */
    public static ArticleNewsImageType valueOf(int value) {
        for (ArticleNewsImageType imageType : ArticleNewsImageType.values()) {
            if (imageType.value == value) return imageType;
        }
        return NORMAL;
    }
}
