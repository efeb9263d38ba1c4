package cn.briletia.core.nebulae.model.bean

import java.io.Serializable

/**
 * All fields are required, so an AdRequest needs dsp, status, bid_id and dsp_position_id.
 */
data class AdRequest(
        var dsp: String,//	string	              dsp
        var status: Int,//	    int	              状态
        var bid_id: String,//	string	          bid_id
        var dsp_position_id: Int//	int	       dsp 负责人提供的id
) : Serializable {
    override fun toString(): String {
        return "AdRequest(dsp=$dsp, status=$status, bid_id=$bid_id, dsp_position_id=$dsp_position_id)"
    }
}
