/*
 * Names a mutable list of SatelLinkAd entries as its own type.
 */
package cn.briletia.ad.model

class SatelLinkAdGroup : ArrayList<SatelLinkAd>()
