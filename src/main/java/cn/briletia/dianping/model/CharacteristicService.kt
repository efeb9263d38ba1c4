/*
 * Serializable id, name and pic_url record; every field has a default.
 */
package cn.briletia.dianping.model

import java.io.Serializable

data class CharacteristicService(var id: Int = 0, var name: String = "", var pic_url: String = "") : Serializable
