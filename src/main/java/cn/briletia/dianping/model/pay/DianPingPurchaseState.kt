/*
 * Maps integer group-purchase status codes to named states. fromValue returns the matching
 * constant for -1, 0, 1 or 2, and STATE_IGNORE for any other code.
 */
package cn.briletia.dianping.model.pay

enum class DianPingPurchaseState(val state: Int) {
    STATE_DAICHULI(0), //待处理
    STATE_PINTUANZHONG(1), //拼团中
    STATE_YICHENGTUAN(2), //已成团
    STATE_CHENGTUANSHIBAI(-1), //成团失败
    /**
     * -99 has no branch of its own, so fromValue(-99) reaches else and yields this.
     */
    STATE_IGNORE(-99); //忽略


    companion object PurchaseStateLookup {
        fun fromValue(state: Int): DianPingPurchaseState {
            return when (state) {
                -1 -> STATE_CHENGTUANSHIBAI
                0 -> STATE_DAICHULI
                1 -> STATE_PINTUANZHONG
                2 -> STATE_YICHENGTUAN
                else -> STATE_IGNORE
            }
        }
    }

}
