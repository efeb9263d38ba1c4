/*
 * Header search bar that shows the current city name and the search hint, and forwards city and
 * search taps to a SearchListener. As the page header collapses, the page calls applyScrollAlpha
 * to recolour its text, its icons and its background.
 */
package cn.briletia.dianping.mvp.view.mainpage

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import cn.briletia.location.cache.CityDataManager
import cn.briletia.martin.R
import cn.briletia.martin.mvp.view.base.BaseView

class DianPingMainSearchView(private val activity: FragmentActivity) : BaseView() {
    private val cityView: TextView by lazy { findViewById<TextView>(R.id.tv_city) }
    private val searchTextView: TextView by lazy { findViewById<TextView>(R.id.tv_search) }
    private val arrowView: ImageView by lazy { findViewById<ImageView>(R.id.iv_arrow) }
    private val backView: ImageView by lazy { findViewById<ImageView>(R.id.iv_back) }

    /**
     * While this is null, city and search taps do nothing.
     */
    var listener: SearchListener? = null

    override fun getLayoutId(): Int = R.layout.dian_ping_view_search

    override fun onViewInflated() {
        super.onViewInflated()
        cityView.setOnClickListener { onCityViewClick(this) }
        searchTextView.setOnClickListener { onSearchViewClick(this) }
    }

    fun setSearchHint(hint: String) {
        searchTextView.hint = hint
    }

    /**
     * A null id leaves the label unchanged.
     */
    fun showCity(cityId: Int?) {
        cityId?.also {
            // The id goes straight to CityDataManager; an unknown id leaves the label as it was.
            val city = CityDataManager.getInstance().getCityById(it) ?: return
            cityView.text = city.name
        }
    }

    /**
     * An alpha of 0 gives white text and icons (255), an alpha of 1 gives grey 55, and an alpha of
     * 0.5 gives 155.
     */
    fun applyScrollAlpha(alpha: Float) {
        val colorValue = (255 - 200 * alpha).toInt()
        val color = Color.rgb(colorValue, colorValue, colorValue)

        cityView.setTextColor(color)
        arrowView.setColorFilter(color)
        backView.setColorFilter(color)

        // The background fades in faster than the icons darken: alpha * 300 reaches the 255 cap at
        // 0.85, and an alpha of 0.5 gives 150.
        rootView.background.mutate().alpha = (alpha * 300).coerceAtMost(255f).toInt()
    }

    companion object {

        private fun onCityViewClick(search: DianPingMainSearchView) {
            search.listener?.onCityClick()
        }

        private fun onSearchViewClick(search: DianPingMainSearchView) {
            search.listener?.onSearchClick()
        }
    }

    interface SearchListener {
        fun onCityClick()
        fun onSearchClick()
    }
}
