/*
 * A concrete, non-generic list of Reply items; every override here just calls the ArrayList
 * version, so it behaves exactly like a plain ArrayList.
 */
package cn.briletia.dianping.model

//回复列表
class DianPingReplyList : ArrayList<Reply>() {
    override fun contains(element: Reply): Boolean {
        return super.contains(element)
    }

    override val size: Int
        get() = super.size

    override fun indexOf(element: Reply): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: Reply): Int {
        return super.lastIndexOf(element)
    }

    /**
     * Removes only the first element that is equal to the argument, and returns false if there is
     * none.
     */
    override fun remove(element: Reply): Boolean {
        return super.remove(element)
    }
}
