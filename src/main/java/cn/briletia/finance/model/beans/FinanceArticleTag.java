package cn.briletia.finance.model.beans;

public enum  FinanceArticleTag {
    LATEST_NEWS(1),
    TEST_REPORT(2),
    FINANCIAL_STRATEGY(3);

    private final int value;

    private FinanceArticleTag(int value) {
        this.value = value;
    }

    /**
     * Duplicate of ArticleTag.valueOf. Codes outside 1 to 3 silently become LATEST_NEWS, so bad
     * input cannot be told apart from real latest-news items.
     */
    public static FinanceArticleTag valueOf(int value) {
        for (FinanceArticleTag t : FinanceArticleTag.values()) {
            if (t.value == value) {
                return t;
            }
        }
        return LATEST_NEWS;
    }
}
