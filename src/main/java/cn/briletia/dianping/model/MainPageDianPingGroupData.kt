/*
 * A mutable list of GroupItem whose three overrides only delegate to ArrayList, so it behaves like
 * a plain ArrayList.
 */
package cn.briletia.dianping.model

class MainPageDianPingGroupData : ArrayList<GroupItem>() {

    override fun removeAt(index: Int): GroupItem {
        return super.removeAt(index)
    }

    override fun indexOf(element: GroupItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: GroupItem): Int {
        return super.lastIndexOf(element)
    }

}
