/*
 * A list type for AssociationKey whose overrides all delegate straight to ArrayList, so it behaves
 * like one.
 */
package cn.briletia.dianping.model.search

class AssociationKeyList : ArrayList<AssociationKey>() {

    /**
     * AssociationKey keeps the default equals, so contains, indexOf and remove match the same
     * instance, not equal text.
     */
    override fun contains(element: AssociationKey) = super.contains(element)

    override val size: Int
        get() = super.size

    override fun indexOf(element: AssociationKey) = super.indexOf(element)

    override fun lastIndexOf(element: AssociationKey) = super.lastIndexOf(element)

    override fun removeAt(index: Int) = super.removeAt(index)

    override fun remove(element: AssociationKey) = super.remove(element)

}
