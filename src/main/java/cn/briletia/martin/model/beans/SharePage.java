/*
 * Numbers each shared page with a fixed int, equal to its position from 0 to 14, that getValue
 * returns.
 */
package cn.briletia.martin.model.beans;

public enum SharePage {
    MESSAGE(0),
    ONROAD_TIME_LINE(1),
    ONROAD_EVENT(2),
    ONROAD_WEEK(3),
    ONROAD_SHAKE_PK(4),
    ONROAD_SHAKE_RANK(5),
    NEARBY_ILLEGAL_PARKING_ADDRESS(6),
    NEARBY_ILLEGAL_PARKING_ADDRESS_DETAIL(7),
    MY_VIOLATIONS(8),
    HOT_ILLEGAL_PARKING_ADDRESS_RANKLIST(9),
    HOT_ILLEGAL_PARKING_ADDRESS_DETAIL(10),
    HOT_CHECK_POINT_RANKLIST(11),
    HOT_CHECK_POINT_DETAIL(12),
    SHARE_WEICHE(13),
    SHARE_ARTICLE_DETAIL(14);

    /**
     * Set once per constant, so the number stays tied to its page even if the constants are
     * reordered.
     */
    private final int value;

    private SharePage(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
