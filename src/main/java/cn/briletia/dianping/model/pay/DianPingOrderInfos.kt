/*
 * A mutable list of DianPingOrderInfo entries that behaves like ArrayList, since each override
 * only calls the ArrayList version.
 */
package cn.briletia.dianping.model.pay

import java.util.ArrayList

class DianPingOrderInfos : ArrayList<DianPingOrderInfo>(){
    /**
     * contains, indexOf, lastIndexOf and remove match elements through DianPingOrderInfo's equals.
     */
    override fun contains(element: DianPingOrderInfo): Boolean {
        return super.contains(element)
    }

    override val size: Int
        get() = super.size

    override fun indexOf(element: DianPingOrderInfo): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: DianPingOrderInfo): Int {
        return super.lastIndexOf(element)
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 until size.
     */
    override fun removeAt(index: Int): DianPingOrderInfo {
        return super.removeAt(index)
    }

    override fun remove(element: DianPingOrderInfo): Boolean {
        return super.remove(element)
    }

}
