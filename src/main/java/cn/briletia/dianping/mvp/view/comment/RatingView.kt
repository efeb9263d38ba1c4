/*
 * Shows four star bars (overall, service, tec and env), each with a satisfaction label. The
 * overall bar reveals the detail panel, reports its rating to callBack and updates its label. The
 * three sub bars share one listener that sets the filled-star drawable for the rating band and
 * updates the matching label. buildResult takes a snapshot of all four ratings; it needs
 * onViewInflated to have run first, because the bars are lateinit.
 */
package cn.briletia.dianping.mvp.view.comment

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import cn.briletia.common.AppContext
import cn.briletia.dianping.model.DianPingConfigManager
import cn.briletia.martin.mvp.view.base.BaseView
import com.willy.ratingbar.BaseRatingBar
import com.willy.ratingbar.ScaleRatingBar

class RatingView : BaseView() {
    interface RatingListener {
        fun onScoreChanged(score: Float)
    }

    lateinit var rbAll: ScaleRatingBar
    lateinit var rbService: ScaleRatingBar
    lateinit var rbTec: ScaleRatingBar
    lateinit var rbEnv: ScaleRatingBar
    lateinit var tvAllState: TextView
    lateinit var tvServiceState: TextView
    lateinit var tvEnvState: TextView
    lateinit var tvTecState: TextView
    lateinit var rbPanel: View

    /**
     * Nullable, so rating changes that happen before a listener is attached are simply not
     * reported.
     */
    var callBack: RatingListener? = null

    override fun getLayoutId() = R.layout.view_rating

    override fun onViewInflated() {
        super.onViewInflated()

        rbAll = findViewById(R.id.rb_rating_all)
        rbService = findViewById(R.id.rb_rating_service)
        rbTec = findViewById(R.id.rb_rating_tec)
        rbEnv = findViewById(R.id.rb_rating_env)
        rbPanel = findViewById(R.id.detail_star_panel)
        tvAllState = findViewById(R.id.tv_rating_all_state)
        tvServiceState = findViewById(R.id.tv_rating_service_state)
        tvEnvState = findViewById(R.id.tv_rating_env_state)
        tvTecState = findViewById(R.id.tv_rating_tec_state)


        //小项评分选择器
        val subRatingChangeListener = BaseRatingBar.OnRatingChangeListener { ratingBar, rating, fromUser ->
            val resId = getStarDrawable(rating)
            if (resId != null) {
                ratingBar?.setFilledDrawable(resId)
            }
            when (ratingBar) {
                rbService -> {
                    tvServiceState.text = DianPingConfigManager.instance.getSatisfactionText(rating.toInt())
                }
                rbTec -> {
                    tvTecState.text = DianPingConfigManager.instance.getSatisfactionText(rating.toInt())
                }
                rbEnv -> {
                    tvEnvState.text = DianPingConfigManager.instance.getSatisfactionText(rating.toInt())
                }
            }
        }
        // The overall bar keeps its own drawable. A rating of 3.5 is reported to callBack as 3.5,
        // but the label uses the text for 3.
        rbAll?.setOnRatingChangeListener { ratingBar, rating, fromUser ->
            rbPanel?.visibility = View.VISIBLE
            callBack?.onScoreChanged(rating)
            tvAllState.text = DianPingConfigManager.instance.getSatisfactionText(rating.toInt())
        }
        rbService?.setOnRatingChangeListener(subRatingChangeListener)
        rbTec?.setOnRatingChangeListener(subRatingChangeListener)
        rbEnv?.setOnRatingChangeListener(subRatingChangeListener)
    }

    /**
     * Each band excludes its lower bound: 4.5 gives ic_star_9, exactly 4 gives ic_star_7, and 1 or
     * less gives ic_star_5.
     */
    fun getStarDrawable(rating: Float): Drawable? {
        val resId = when {
            rating > 4 -> R.drawable.ic_star_9
            rating > 3 -> R.drawable.ic_star_7
            rating > 2 -> R.drawable.ic_star_8
            rating > 1 -> R.drawable.ic_star_6
            else -> R.drawable.ic_star_5
        }

        // Loads the drawable through the application-wide AppContext rather than this view's own
        // context.
        return AppContext.getInstance().resources.getDrawable(resId)
    }

    data class RatingResult(
        var all: Float = 0f,
        var service: Float = 0f,
        var tec: Float = 0f,
        var env: Float = 0f
    )

    fun buildResult(): RatingResult {
        val result = RatingResult()
        result.all = rbAll.rating
        result.service = rbService.rating
        result.tec = rbTec.rating
        result.env = rbEnv.rating
        return result
    }
}
