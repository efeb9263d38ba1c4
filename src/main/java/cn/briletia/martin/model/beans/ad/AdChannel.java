/*
 * Fixes each ad slot to an integer ID; valueOf(int) scans values() in declaration order for a
 * matching ID and returns null when none matches, for example for 0 or 5.
 */
package cn.briletia.martin.model.beans.ad;

/**
 * 客户端的广告位，每个广告位有唯一一个ID
 */
public enum AdChannel {
    OIL(1),
    QUERY_SCORE(2),
    VIOLATION_PAY(3),
    TICKET_PAY(4),;


    private int value;

    private AdChannel(int value) {
        this.value = value;
    }


    public int getValue() {
        return value;
    }

    public static AdChannel valueOf(int value) {
        for (AdChannel adChannel : AdChannel.values()) {
            if (adChannel.getValue() == value) {
                return adChannel;
            }
        }
        return null;
    }
}
