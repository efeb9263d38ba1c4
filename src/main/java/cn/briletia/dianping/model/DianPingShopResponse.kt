/*
 * A concrete list of DianPingShopInfo entries; each override calls the ArrayList version
 * unchanged, so lookups and removal keep ArrayList's equals-based behaviour.
 */
package cn.briletia.dianping.model

//点评店铺响应列表
class DianPingShopResponse : ArrayList<DianPingShopInfo>() {
    override fun contains(element: DianPingShopInfo): Boolean {
        return super.contains(element)
    }

    override val size: Int
        get() = super.size

    /**
     * Returns -1 when no element is equal.
     */
    override fun indexOf(element: DianPingShopInfo): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: DianPingShopInfo): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: DianPingShopInfo): Boolean {
        return super.remove(element)
    }
}
