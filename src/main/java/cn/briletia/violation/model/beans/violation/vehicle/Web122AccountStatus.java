/*
 * Maps the numeric account status codes to named constants. valueOf(int) maps a code back to its
 * constant and falls back to UNKNOWN.
 */
package cn.briletia.violation.model.beans.violation.vehicle;

public enum Web122AccountStatus {
    UNKNOWN(-1),
    BASE_INFO_UNKNOWN(0),
    BASE_INFO_PHONE_ERROR(1),
    BASE_INFO_USER_NAME_ERROR(2),
    BASE_INFO_IDENTIFY_CARD_ERROR(3),
    BASE_INFO_VEHICLE_NOT_MATCH(4),
    BASE_INFO_NOT_MATCH(5),
    PASSWORD_EMPTY(10),
    PASSWORD_ERROR(11),
    PASSWORD_CHANGED(12),
    REGISTER_PASSWORD_EMPTY(20),
    REGISTER_PASSWORD_ERROR(21),
    REGISTER_SMS_EMPTY(30),
    REGISTER_SMS_ERROR(31),
    RESET_PASSWORD_SMS_EMPTY(40),
    RESET_PASSWORD_SMS_ERROR(41),
    RESET_PASSWORD_ERROR(42),
    OK(50),
    NET_ERROR(51),
    OK_BUT_NOT_MATCH(52);

    private final int value;

    private Web122AccountStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose code matches. The
     * shown codes are all distinct, so that is the only match. A code that is missing, such as 6,
     * returns UNKNOWN, which is the same result as -1.
     */
    public static Web122AccountStatus valueOf(int value) {
        for (Web122AccountStatus status : values()) {
            if (status.getValue() == value) {
                return status;
            }
        }
        return UNKNOWN;
    }
}
