/*
 * Ad type constants, each pairing a name with its integer code.
 */
package cn.briletia.ad.model

enum class SatelLinkAdType(val value: Int) {
    NONE(-1), PIC(1), DEEPLINK(2), H5_SOURCE(3), DOWNLOAD(4)
}
