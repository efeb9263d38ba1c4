/*
 * Serializable record of one aggregated ad request, holding its request id, fill flag, winning bid
 * data and the per-request list.
 */
package cn.briletia.core.nebulae.model.bean

import java.io.Serializable
import java.util.ArrayList

/**
 * Every field is a var with no default, so the nullable winner and request must still be passed to
 * the constructor explicitly.
 */
data class Statistics(
    var req_id: String,   //本次聚合广告的请求id，由我们生成
    var is_fill: Int,   //	1代表本次没有命中任一adId的填充；0代表有命中
    var winner: String?,   //竞价胜者，格式：adId_dsp_id_bid_id_bid_price （广告位id_dsp_id_返回的bid_id_返回的bid）使用下标方便后续操作（为空说明以下字段无值）
    var winner_bid_ids: List<String>, //胜者的bid_id（其实看winner字段就行了，这里备用）固定传这里，即便个aid在winner字段和瘾君子链里都有
    var request: ArrayList<AdRequest>? //本次聚合广告的链表具体信息
) : Serializable
