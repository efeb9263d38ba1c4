/*
 * Describes one ad slot: SDK, code, position, weight and trackers.
 */
package cn.briletia.core.nebulae.model.bean

import java.io.Serializable

/**
 * Every field has a default, so it can be built with no arguments, and trackers starts empty.
 */
data class AdConfig(
        var sdk: String = "",
        var code: String = "",
        var position: String = "",
        var weight: Int = 0,
        var cancel_shake: Int = 0,
        var dsp_position_id: Int = 0,
        var number: Int = 0,
        var trackers: ArrayList<Tracker> = java.util.ArrayList()) : Serializable {
    /**
     * Lists every constructor field, trackers included.
     */
    override fun toString(): String {
        return "AdConfig(sdk=$sdk, code=$code, position=$position, weight=$weight, cancel_shake=$cancel_shake, dsp_position_id=$dsp_position_id, number=$number, trackers=$trackers)"
    }
}
