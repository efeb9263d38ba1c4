package cn.briletia.dianping.model

import org.json.JSONArray

data class DianPingEditable(var global_score: Int = 0,
                            var service_score: Int = 0,
                            var major_score: Int = 0,
                            var scene_score: Int = 0,
                            var dp_tags: String = "",
                            var content: String = "",
                            var imgs: String = "",
                            var service_items: String = "",
                            var shop_id: Int = 0,
                            var isDefaultContent: Boolean = true,
                            var dp_tags_list: ArrayList<String> = ArrayList(),
                            var service_items_list: ArrayList<String> = ArrayList()) {
    /**
     * Builds a fresh array from dp_tags_list on each call, so changes to the list after the call
     * are not reflected; dp_tags is not read here.
     */
    fun getDpTagsArray(): JSONArray {
        val array = JSONArray()
        for (item in dp_tags_list) {
            array.put(item)
        }
        return array
    }

    /**
     * Same as getDpTagsArray, from service_items_list; service_items is not read.
     */
    fun getServiceItemsArray(): JSONArray {
        val array = JSONArray()
        for (item in service_items_list) {
            array.put(item)
        }
        return array
    }
}
