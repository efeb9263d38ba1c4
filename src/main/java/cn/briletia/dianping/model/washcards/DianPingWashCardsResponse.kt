/*
 * Wraps a list of car wash cards, empty by default.
 */
package cn.briletia.dianping.model.washcards

import java.io.Serializable

data class DianPingWashCardsResponse(
        var carwash_cards: List<DianPingCarWashCard> = emptyList() // 洗车卡列表
) : Serializable
