/*
 * A list type for HotSearchKey whose overrides all pass straight through to ArrayList.
 */
package cn.briletia.dianping.model.search

class HotSearchKeyList : ArrayList<HotSearchKey>() {

    /**
     * HotSearchKey keeps the default equals, so element lookups and remove compare identity, not
     * the word.
     */
    override fun contains(element: HotSearchKey) = super.contains(element)

    override val size: Int
        get() = super.size

    override fun indexOf(element: HotSearchKey) = super.indexOf(element)

    override fun lastIndexOf(element: HotSearchKey) = super.lastIndexOf(element)

    override fun removeAt(index: Int) = super.removeAt(index)

    override fun remove(element: HotSearchKey) = super.remove(element)

}
