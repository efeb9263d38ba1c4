/*
 * Maps the integer VIP codes 0, 1 and 2 to NO, YES and EXPIRED. getValue turns a constant back
 * into its code.
 */
package cn.briletia.martin.model.json.wallet;

public enum VipStatus {
    NO(0),//不是vip
    YES(1),//无月租或月租没到期
    EXPIRED(2);//月租到期

    private final int value;

    private VipStatus(int value) {
        this.value = value;
    }

    /**
     * Unknown codes such as -1 or 3 return NO, so findByValue(x).getValue() equals x only for 0 to
     * 2.
     */
    public static VipStatus findByValue(int value) {
        switch (value) {
            case 0:
                return NO;
            case 1:
                return YES;
            case 2:
                return EXPIRED;
            default:
                return NO;
        }

    }

    public int getValue() {
        return value;
    }
}
