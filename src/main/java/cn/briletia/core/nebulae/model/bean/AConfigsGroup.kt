/*
 * Pairs a ConfigsGroup with an is_up flag that defaults to false.
 */
package cn.briletia.core.nebulae.model.bean

import java.io.Serializable

class AConfigsGroup(var configsGroup: ConfigsGroup, var is_up: Boolean = false) : Serializable
