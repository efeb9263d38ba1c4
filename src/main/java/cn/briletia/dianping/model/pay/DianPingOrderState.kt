/*
 * Maps integer order-status codes to named states. fromValue turns a code from -3 to 3 into its
 * constant and sends any other code to STATE_IGNORE.
 */
package cn.briletia.dianping.model.pay

enum class DianPingOrderState(val state: Int) {
    STATE_YITUIKUAN(-3), //已退款
    STATE_TUIKUANZHONG(-2), //退款中
    STATE_YIGUANBI(-1), //已关闭
    STATE_DAIZHIFU(0), //待支付
    STATE_DAISHIYONG(1), //待使用
    STATE_YIWANCHENG(2), //已完成
    STATE_PINTUANZHONG(3), //拼团中
    /**
     * -99 has no branch of its own: fromValue(-99) reaches else and still returns this constant.
     */
    STATE_IGNORE(-99);

    companion object StateLookup {
        /**
         * Each constant's state maps back to itself, e.g. fromValue(1) gives STATE_DAISHIYONG.
         */
        fun fromValue(state: Int): DianPingOrderState {
            return when (state) {
                -3 -> STATE_YITUIKUAN
                -2 -> STATE_TUIKUANZHONG
                -1 -> STATE_YIGUANBI
                0 -> STATE_DAIZHIFU
                1 -> STATE_DAISHIYONG
                2 -> STATE_YIWANCHENG
                3 -> STATE_PINTUANZHONG
                else -> STATE_IGNORE
            }
        }
    }
}
