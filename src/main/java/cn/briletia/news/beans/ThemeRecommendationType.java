/*
 * Maps theme-recommendation type codes to enum constants, each paired with a display value.
 */
package cn.briletia.news.beans;

public enum ThemeRecommendationType {
    HOT("hot", "热度"),
    EDITOR("editor", "编辑"),
    LATEST("latest", "最新");

    private String type;
    private String value;

    ThemeRecommendationType(String type, String value) {
        this.type = type;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Case-insensitive match on the code, so "Editor" yields EDITOR; null or unknown input falls
     * back to HOT.
     */
    public static ThemeRecommendationType getThemeRecommendationType(String type) {
        for (ThemeRecommendationType item : values()) {
            if (item.type.equalsIgnoreCase(type)) {
                return item;
            }
        }
        return HOT;
    }
}
