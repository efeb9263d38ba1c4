/*
 * Serializable data holder pairing a default comment string with a list of Tag values.
 */
package cn.briletia.dianping.model

import java.io.Serializable

/**
 * Both fields default to empty values, so it can be built with no arguments.
 */
data class GroupTag(
        var defaultComment: String = "",
        var tags: List<Tag> = emptyList()
): Serializable{

}
