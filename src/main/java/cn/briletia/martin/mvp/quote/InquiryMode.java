/*
 * Inquiry modes keyed by an int code; valueOf returns the first declared constant with that code,
 * so 0 yields MODE_VEHICLE_TYPE, never MODE_VEHICLE_MODEL, and an unlisted code yields null.
 */
package cn.briletia.martin.mvp.quote;

public enum InquiryMode {
    UNKNOWN(-1),
    MODE_VEHICLE_TYPE(0),
    MODE_VEHICLE_MODEL(0),
    DRIVING_TEST(1);
    private int value;

    InquiryMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static InquiryMode valueOf(int value) {
        for (InquiryMode mode: InquiryMode.values()) {
            if (mode.getValue() == value) {
                return mode;
            }
        }

        return null;
    }
}
