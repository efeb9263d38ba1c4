/*
 * Maps two fixed option kinds to their string values, with a case-insensitive lookup from a string
 * back to the constant.
 */
package cn.briletia.news.beans;

public enum OptionalType {

    SUBSCRIBE("subscriptions"),
    RECOMMENDED("recommendations");

    private String value;

    OptionalType(String value) {
        this.value = value;
    }

    /**
     * Scans constants in declaration order; e.g. "Subscriptions" returns SUBSCRIBE, while null or
     * an unmatched string returns null, since equalsIgnoreCase is false for null.
     */
    public static OptionalType getOptionalType(String type) {
        for (OptionalType t : values()) {
            if (t.value.equalsIgnoreCase(type)) {
                return t;
            }
        }
        return null;
    }

    public String getValue() {
        return value;
    }
}
