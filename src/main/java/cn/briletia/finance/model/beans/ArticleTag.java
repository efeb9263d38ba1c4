/*
 * Maps three article tags to the codes 1 to 3; valueOf(int) returns the match, or LATEST_NEWS for
 * any other code, such as 0 or 9.
 */
package cn.briletia.finance.model.beans;

public enum  ArticleTag {
    LATEST_NEWS(1),
    TEST_REPORT(2),
    FINANCIAL_STRATEGY(3);

    private final int value;

    private ArticleTag(int value) {
        this.value = value;
    }

    public static ArticleTag valueOf(int value) {
        for (ArticleTag t : ArticleTag.values()) {
            if (t.value == value) {
                return t;
            }
        }
        return LATEST_NEWS;
    }
}
