package cn.briletia.dianping.model

import org.json.JSONArray

data class DianPingEditable(var globalScore: Int = 0,
                            var serviceScore: Int = 0,
                            var majorScore: Int = 0,
                            var sceneScore: Int = 0,
                            var dpTags: String = "",
                            var content: String = "",
                            var imgs: String = "",
                            var serviceItems: String = "",
                            var shopId: Int = 0,
                            var isDefaultContent: Boolean = true,
                            var dpTagsList: ArrayList<String> = ArrayList(),
                            var serviceItemsList: ArrayList<String> = ArrayList()) {
    /**
     * Builds a fresh array from dpTagsList on each call, so changes to the list after the call
     * are not reflected; dpTags is not read here.
     */
    val dpTagsArray: JSONArray
        get() {
            val array = JSONArray()
            for (item in dpTagsList) {
                array.put(item)
            }
            return array
        }

    /**
     * Same as dpTagsArray, from serviceItemsList; serviceItems is not read.
     */
    val serviceItemsArray: JSONArray
        get() {
            val array = JSONArray()
            for (item in serviceItemsList) {
                array.put(item)
            }
            return array
        }
}
