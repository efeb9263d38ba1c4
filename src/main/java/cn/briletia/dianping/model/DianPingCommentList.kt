/*
 * ArrayList of Comment whose overrides all forward to ArrayList unchanged, so it behaves like a
 * plain list.
 */
package cn.briletia.dianping.model

import java.util.ArrayList

class DianPingCommentList : ArrayList<Comment>() {

    /**
     * Matching here, and in indexOf, lastIndexOf and remove, uses Comment's data-class equals,
     * which compares every field including replys.
     */
    override fun contains(`object`: Comment): Boolean {
        return super.contains(`object`)
    }

    override val size: Int
        get() = super.size

    override fun indexOf(`object`: Comment): Int {
        return super.indexOf(`object`)
    }

    override fun lastIndexOf(`object`: Comment): Int {
        return super.lastIndexOf(`object`)
    }

    override fun remove(`object`: Comment): Boolean {
        return super.remove(`object`)
    }

    override fun removeAt(index: Int): Comment {
        return super.removeAt(index)
    }
}
