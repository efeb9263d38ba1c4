/*
 * Sort options for dealer lists, each with a display label; valueOfEnum returns the constant whose
 * label matches exactly, and returns null for an unknown or null label.
 */
package cn.briletia.martin.mvp.quote;

public enum DealerSortMode {
    DEFAULT("智能"),
    MIN_PRICE("价格最低"),
    MIN_DISTANCE("距离最近");

    private String value;

    DealerSortMode(String value) {
        this.value = value;
    }

    public static DealerSortMode valueOfEnum(String value) {
        for (DealerSortMode mode: DealerSortMode.values()) {
            if (mode.getValue().equals(value)) {
                return mode;
            }
        }

        return null;
    }

    public String getValue() {
        return value;
    }

}
