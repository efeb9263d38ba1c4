/*
 * A concrete list of SimpleDianPingShopInfo entries; each override calls ArrayList directly and
 * adds no checks or state.
 */
package cn.briletia.dianping.model

//简单的点评店铺响应列表
class DianPingSimpleShopResponse : ArrayList<SimpleDianPingShopInfo>() {
    override fun contains(element: SimpleDianPingShopInfo): Boolean {
        return super.contains(element)
    }

    override val size: Int
        get() = super.size

    override fun indexOf(element: SimpleDianPingShopInfo): Int {
        return super.indexOf(element)
    }

    /**
     * Scans from the end, so with duplicates it gives the highest matching index, or -1 if none.
     */
    override fun lastIndexOf(element: SimpleDianPingShopInfo): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: SimpleDianPingShopInfo): Boolean {
        return super.remove(element)
    }
}
