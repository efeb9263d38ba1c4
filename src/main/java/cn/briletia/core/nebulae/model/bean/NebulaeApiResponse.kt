/*
 * Holds a response's ret code, its message and its list of NebulaeAd bids.
 */
package cn.briletia.core.nebulae.model.bean

import java.io.Serializable

data class NebulaeApiResponse(var ret: Int, var message: String, var bids: ArrayList<NebulaeAd>) : Serializable {
    override fun toString(): String {
        return "ret  :$ret,  var $message, var   $bids "
    }
}
