/*
 * Serializable banner record holding an id, image URL and link.
 */
package cn.briletia.martin.model.beans

import java.io.Serializable

data class MyBusinessBanner(
    var id: Int = 0,
    var image_url: String = "",
    var url: String = ""
) : Serializable
