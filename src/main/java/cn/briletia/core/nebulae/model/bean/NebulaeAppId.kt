/*
 * Holds app id strings keyed by SDK name, each defaulting to empty.
 */
package cn.briletia.core.nebulae.model.bean

import java.io.Serializable

class NebulaeAppId(var XLYB: String = "",
                   var GDT: String = "",
                   var CSJ: String = "",
                   var KS: String = ""
) : Serializable {
    /**
     * XLYB is left out; only GDT, CSJ and KS are printed.
     */
    override fun toString(): String {
        return "GDT=$GDT   CSJ=$CSJ  KS=$KS "
    }
}
