/*
 * An ArrayList of refund reasons whose overridden members all just call the ArrayList versions, so
 * the list behaves exactly like a plain ArrayList.
 */
package cn.briletia.dianping.model.pay

import java.util.ArrayList

class DianPingOrderRefundReasons : ArrayList<DianPingOrderRefundReason>() {

    /**
     * Matching uses data-class equality, so two reasons with the same id and txt count as equal
     * here and in indexOf.
     */
    override fun contains(element: DianPingOrderRefundReason): Boolean {
        return super.contains(element)
    }

    override val size: Int
        get() = super.size

    override fun indexOf(element: DianPingOrderRefundReason): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: DianPingOrderRefundReason): Int {
        return super.lastIndexOf(element)
    }

    override fun removeAt(index: Int): DianPingOrderRefundReason {
        return super.removeAt(index)
    }

    /**
     * This removes by value, while removeAt removes by position.
     */
    override fun remove(element: DianPingOrderRefundReason): Boolean {
        return super.remove(element)
    }
}
