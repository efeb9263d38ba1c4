/*
 * Shows a three-page guide in a ViewPager2: inflation installs the adapter, each page gets a fixed
 * image chosen by its position, and the last page's click area reports completion to the listener.
 */
package cn.briletia.martin.mvp.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import cn.briletia.martin.R
import cn.briletia.martin.mvp.view.base.BaseView

class GuideActivityView : BaseView() {

    /**
     * Read at click time, so it can be set after inflation; with no listener the final click does
     * nothing.
     */
    var listener: OnFinishGuideListener? = null

    /**
     * Resolved lazily, so the lookup happens only when onViewInflated first touches it, after the
     * layout exists.
     */
    private val mViewPager by lazy { findViewById<ViewPager2>(R.id.view_pager) }

    override fun onViewInflated() {
        super.onViewInflated()
        mViewPager.adapter = GuideAdapter()
    }

    override fun getLayoutId2() = R.layout.view_guide_activity

    override fun getBackgroundColor() = cn.briletia.core.R.color.white

    inner class GuideAdapter : RecyclerView.Adapter<GuideViewHolder>() {
        override fun onBindViewHolder(holder: GuideViewHolder, position: Int) {
            holder.bindPage(position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GuideViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_guide_viewpager, parent, false)
            return GuideViewHolder(view)
        }

        /**
         * Fixed at three pages to match the three images chosen in bindPage.
         */
        override fun getItemCount() = 3
    }

    inner class GuideViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val imageView by lazy {
            itemView.findViewById<ImageView>(R.id.imageView)
        }

        private val clickSpan by lazy {
            itemView.findViewById<View>(R.id.click_span)
        }

        fun bindPage(position: Int) {
            when (position) {
                0 -> imageView.setImageResource(R.drawable.ic_guide_1)
                1 -> imageView.setImageResource(R.drawable.ic_guide_2)
                2 -> imageView.setImageResource(R.drawable.ic_guide_3)
            }
            if (position == 2) {
                clickSpan.visibility = View.VISIBLE
                clickSpan.setOnClickListener {
                    listener?.onFinishGuide()
                }
            }
        }
    }

    /**
     * Callback fired when the last page's click area is tapped.
     */
    interface OnFinishGuideListener {
        fun onFinishGuide()
    }
}
