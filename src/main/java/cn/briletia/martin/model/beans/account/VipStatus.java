/*
 * Maps membership codes 0, 1 and 2 to NO, YES and EXPIRED; findByValue turns any other int into NO
 * instead of returning null or throwing.
 */
package cn.briletia.martin.model.beans.account;

public enum VipStatus {
    NO(0),
    YES(1),
    EXPIRED(2);

    private final int value;

    private VipStatus(int value){
        this.value = value;
    }

    public int getValue(){
        return value;
    }

    public static VipStatus findByValue(int value) {
        switch (value) {
            case 1:
                return YES;
            case 2:
                return EXPIRED;
            case 0:
            default:
                return NO;
        }
    }
}
