/*
 * Tracks which target ids are marked for each of three types, in memory only. Every mark or unmark
 * call updates the set first and then fires the praise request without waiting for it, so the set
 * reflects the user's action even if the request fails. Types 1 and 2 also post a CreatorRecord
 * carrying the creator, while type 3 posts nothing. The sets start empty and change only through
 * these methods.
 */
package cn.briletia.dianping.model

import app.dianping.api.DianPingApi
import cn.briletia.common.net.api.ApiJob
import cn.briletia.dianping.model.event.CreatorRecord
import org.greenrobot.eventbus.EventBus

/**
 * 点评的点赞状态管理
 */
object DianPingMarkManager {
    private val type1Ids: HashSet<Int> = HashSet()
    private val type2Ids: HashSet<Int> = HashSet()
    private val type3Ids: HashSet<Int> = HashSet()

    /**
     * The response is typed Any and has no callbacks attached, so results and errors are dropped
     * here.
     */
    private fun postMarkAction(targetId: Int, type: Int, isMark: Boolean) {
        ApiJob<Any>(DianPingApi.praise(targetId, type, isMark)).execute()
    }

    fun isType2Marked(targetId: Int): Boolean {
        return type2Ids.contains(targetId)
    }

    fun isType1Marked(targetId: Int): Boolean {
        return type1Ids.contains(targetId)
    }

    fun isType3Marked(targetId: Int): Boolean {
        return type3Ids.contains(targetId)
    }

    fun markType2(targetId: Int, creator: String) {
        // Marking an id twice keeps one entry but still sends the request and event again.
        type2Ids.add(targetId)
        postMarkAction(targetId, 2, true)
        EventBus.getDefault().post(CreatorRecord(targetId, 2, true, creator))
    }

    fun unmarkType2(targetId: Int, creator: String) {
        type2Ids.remove(targetId)
        postMarkAction(targetId, 2, false)
        EventBus.getDefault().post(CreatorRecord(targetId, 2, false, creator))
    }

    fun markType1(targetId: Int, creator: String) {
        type1Ids.add(targetId)
        postMarkAction(targetId, 1, true)
        EventBus.getDefault().post(CreatorRecord(targetId, 1, true, creator))
    }

    fun unmarkType1(targetId: Int, creator: String) {
        type1Ids.remove(targetId)
        postMarkAction(targetId, 1, false)
        EventBus.getDefault().post(CreatorRecord(targetId, 1, false, creator))
    }

    fun markType3(targetId: Int, creator: String) {
        type3Ids.add(targetId)
        postMarkAction(targetId, 3, true)
    }

    fun unmarkType3(targetId: Int, creator: String) {
        type3Ids.remove(targetId)
        postMarkAction(targetId, 3, false)
    }

}
