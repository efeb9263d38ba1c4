/*
 * Serializable data class pairing an integer ret, default 0, with an initially empty bids group.
 */
package cn.briletia.ad.model

import java.io.Serializable

data class SatelLinkGroupResponse(var ret: Int = 0, var bids: SatelLinkAdGroup = SatelLinkAdGroup()) : Serializable
