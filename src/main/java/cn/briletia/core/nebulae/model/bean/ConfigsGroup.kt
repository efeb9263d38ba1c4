/*
 * Serializable list of AdConfig entries, usable wherever an ArrayList<AdConfig> fits.
 */
package cn.briletia.core.nebulae.model.bean

import java.io.Serializable

class ConfigsGroup : ArrayList<AdConfig>(), Serializable
