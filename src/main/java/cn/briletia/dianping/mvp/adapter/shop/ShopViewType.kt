/*
 * Maps each kind of shop-screen row to the integer view type that an adapter returns.
 * ShopDianPingAdapter uses only COMMENTS_TITLE and COMMENTS.
 */
package cn.briletia.dianping.mvp.adapter.shop

enum class ShopViewType(val value: Int) {
    BILLBOARD(0x00),
    INFO(0x01),
    BANNER(0x02),
    WASH_CARDS(0x03),
    AVAILABLE_COUPONS(0x04),
    ANCHOR_BAR(0x05),
    COMMODITIES(0x06),
    COMMENTS_PANEL(0x07),
    BASE_INFO(0x08),
    CHARACTERISTIC_SERVICE(0x09),
    QUALIFICATIONS_PANEL(0x0a),
    INSTRUMENT_PANEL(0x0b),
    CASE_PANEL(0x0c),
    BRAND(0x0d),
    TECHNICIAN_PANEL(0x0e),
    COMMENTS_TITLE(0x65),
    COMMENTS(0x66),
}
