/*
 * Serializable suggestion that pairs display text with a target; toString returns only the text.
 */
package cn.briletia.dianping.model.search

import java.io.Serializable

class AssociationKey(

        var text: String = "",
        var target: String = ""

) : Serializable {

    override fun toString(): String {
        return text
    }

}
