/*
 * Serializable wrapper around a single Statistics value for ad reporting.
 */
package cn.briletia.core.nebulae.model.bean

import java.io.Serializable

data class AdUpInfo(var statistics: Statistics) : Serializable {
    override fun toString(): String {
        return "AdUpInfo(statistics=$statistics)"
    }
}
