/*
 * A list type for search-history strings; every override forwards unchanged to ArrayList.
 */
package cn.briletia.dianping.model.search

class HistoryKeyList : ArrayList<String>() {

    override val size: Int
        get() = super.size

    /**
     * Strings compare by content, so this finds an equal text even when it is a different
     * instance.
     */
    override fun contains(element: String) = super.contains(element)

    override fun indexOf(element: String) = super.indexOf(element)

    override fun lastIndexOf(element: String) = super.lastIndexOf(element)

    override fun removeAt(index: Int) = super.removeAt(index)

    override fun remove(element: String) = super.remove(element)

}
