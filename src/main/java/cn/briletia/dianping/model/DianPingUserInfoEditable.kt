/*
 * Mutable, serializable holder for a user's editable profile fields, filled from a SimpleUser.
 */
package cn.briletia.dianping.model

import java.io.Serializable

class DianPingUserInfoEditable : Serializable {
    var id: Int = 0
    var sex: Int = 0
    var city = ""
    var nickname = ""
    var head_img_url = ""
    var slogan = ""

    /**
     * Copies each field from user; until this is called, the ints stay 0 and the strings stay
     * empty.
     */
    fun init(user: SimpleUser) {
        id = user.id
        nickname = user.nickname
        city = user.city
        sex = user.sex
        head_img_url = user.head_img_url
        slogan = user.slogan
    }
}
