/*
 * Wraps a response's ret code and message with its NebulaeAppId set.
 */
package cn.briletia.core.nebulae.model.bean

import java.io.Serializable

data class NebulaeAppIdBean(var ret: Int,
                            var message: String,
                            var appids: NebulaeAppId) : Serializable{
    /**
     * appids prints through NebulaeAppId's toString, so XLYB is not shown.
     */
    override fun toString(): String {
        return "NebulaeAppIdBean(ret=$ret, message=$message, appids=$appids)"
    }
}
