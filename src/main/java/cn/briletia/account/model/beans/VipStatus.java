/*
 * Maps VIP codes to constants; findByValue returns YES for 1, EXPIRED for 2 and NO for 0 or any
 * other code.
 */
package cn.briletia.account.model.beans;

public enum VipStatus {
    NO(0),
    YES(1),
    EXPIRED(2);

    private final int value;

    VipStatus(int id) {
        this.value = id;
    }

    public int getValue() {
        return value;
    }

    public static VipStatus findByValue(int value) {
        switch (value) {
            case 1:
                return YES;
            case 2:
                return EXPIRED;
            default:
                return NO;
        }
    }
}
