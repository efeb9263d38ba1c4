/*
 * A list of DianPingDetail entries built on ArrayList, where every override just forwards to the
 * ArrayList version, so lookups and removals behave as in a plain ArrayList.
 */
package cn.briletia.dianping.model

/**
 * 类型：数据模型，自定义列表集合
 * 功能：点评数据列表
 */
class UserDianPingList:ArrayList<DianPingDetail>() {
    override fun contains(element: DianPingDetail): Boolean {
        return super.contains(element)
    }
    override val size: Int
        get() = super.size

    override fun indexOf(element: DianPingDetail): Int {
        return super.indexOf(element)
    }


    override fun lastIndexOf(element: DianPingDetail): Int {
        return super.lastIndexOf(element)
    }

    /**
     * Removes by position and returns the removed entry; an index outside 0 until size throws.
     */
    override fun removeAt(index:Int): DianPingDetail {
        return super.removeAt(index)
    }
    override fun remove(element: DianPingDetail): Boolean {
        return super.remove(element)
    }
}
