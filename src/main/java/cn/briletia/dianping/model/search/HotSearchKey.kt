/*
 * Serializable hot search entry that pairs a word with a target string.
 */
package cn.briletia.dianping.model.search

import java.io.Serializable

class HotSearchKey(

        var word: String = "",
        var target: String = ""

) : Serializable
