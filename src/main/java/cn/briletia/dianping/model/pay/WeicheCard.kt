/*
 * Holds a card's image, text, colour and target strings, each empty by default, as a Serializable
 * value.
 */
package cn.briletia.dianping.model.pay

import java.io.Serializable

data class WeicheCard(
        var bg_img: String = "",
        var title_img: String = "",
        var desc: String = "",
        var desc_color: String = "",
        var target: String = "",
        var button_img: String = "",
        var button_txt: String = "",
        var button_txt_color: String = ""
) : Serializable
