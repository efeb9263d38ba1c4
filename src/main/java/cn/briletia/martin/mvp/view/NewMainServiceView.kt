/*
 * Shows home service icons in a five-column grid: setIcons copies the list and toggles the root
 * view, the adapter binds each icon's title, colour, image and tags, and every bind and tap sends
 * an analytics event before the tap is passed to the listener. Binding also records the item views
 * of the violation and more icons so callers can reach them.
 */
package cn.briletia.martin.mvp.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.briletia.common.util.StringUtils
import cn.briletia.martin.R
import cn.briletia.martin.model.beans.main.HomeIcon
import cn.briletia.martin.model.beans.main.service.ServiceType
import cn.briletia.martin.mvp.view.base.BaseView
import cn.briletia.martin.util.ColorUtil
import cn.briletia.martin.util.ImageLoader
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys
import cn.briletia.martin.util.analytics.sensors.SensorsTracker
import org.greenrobot.eventbus.EventBus

class NewMainServiceView : BaseView() {

    private val mServicesContainer by lazy { findViewById<RecyclerView>(R.id.services_container) }
    private val adapter = IconAdapter()
    /**
     * Owned copy of the last list given to setIcons; it is cleared and refilled in place, so the
     * adapter always reads the same list object.
     */
    private var mICons = ArrayList<HomeIcon>()

    /**
     * Set during binding to the item view showing the violation icon; null until such an icon is
     * bound.
     */
    var violationView: View? = null
    var moreView: View? = null

    override fun onViewInflated() {
        mServicesContainer.layoutManager = GridLayoutManager(rootView.context, 5)
        mServicesContainer.adapter = adapter
    }

    fun setIcons(iconList: List<HomeIcon>?) {
        // A null or empty list hides the view and leaves the previous icons in the adapter.
        if (iconList.isNullOrEmpty()) {
            hideRootView()
            return
        }
        showRootView()
        mICons.clear()
        mICons.addAll(iconList)
        adapter.notifyDataSetChanged()
    }

    private fun sendIconClickEvent(position: Int, url: String?) {
        // Click event; position is sent one-based, so the first icon is reported as 1.
        SensorsTracker.create("adConfigurationClick")
            .putString(AnalyticsEventKeys.AD.adConfigurationPage, "首页")
            .putString(AnalyticsEventKeys.AD.adConfigurationModular, "首页-常用icon频道")
            .putNumber(AnalyticsEventKeys.AD.adConfigurationPosition, position + 1)
            .putString(AnalyticsEventKeys.AD.adConfigurationForm, "icon图片")
            .putString(AnalyticsEventKeys.AD.adConfigurationLink, url)
            .send()
    }

    private fun sendIconShowEvent(position: Int, url: String?) {
        // Show event, sent on every bind with the same one-based position but a different module
        // and form label than the click event.
        SensorsTracker.create("adConfigurationShow")
            .putString(AnalyticsEventKeys.AD.adConfigurationPage, "首页")
            .putString(AnalyticsEventKeys.AD.adConfigurationModular, "首页-小广告图")
            .putNumber(AnalyticsEventKeys.AD.adConfigurationPosition, position + 1)
            .putString(AnalyticsEventKeys.AD.adConfigurationForm, "小广告图")
            .putString(AnalyticsEventKeys.AD.adConfigurationLink, url)
            .send()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    inner class IconAdapter :
        RecyclerView.Adapter<IconViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IconViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_service_grid, parent, false)
            return IconViewHolder(view)
        }

        override fun onBindViewHolder(holder: IconViewHolder, position: Int) {
            val icon = mICons[position]
            if (icon.service_type == ServiceType.VIOLATION) {
                violationView = holder.itemView
            }
            if (icon.service_type == ServiceType.MORE) {
                moreView = holder.itemView
            }
            holder.bind(icon, position)
        }

        override fun getItemCount(): Int {
            return mICons.size
        }
    }

    inner class IconViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(icon: HomeIcon, position: Int) {
            val ivIcon = itemView.findViewById<ImageView>(R.id.iv_icon)
            val topTag = itemView.findViewById<ImageView>(R.id.top_tag)
            val tvName = itemView.findViewById<TextView>(R.id.tv_name)
            val subTag = itemView.findViewById<TextView>(R.id.tv_hint_text)
            // The text tag is hidden for violation icons even when tag_title is set.
            if (!StringUtils.isBlank(icon.tag_title) && icon.service_type != ServiceType.VIOLATION) {
                subTag.visibility = View.VISIBLE
                subTag.setText(icon.tag_title)
            } else {
                subTag.visibility = View.GONE
            }
            tvName.text = icon.service_title
            if (!StringUtils.isBlank(icon.font_color)) {
                // A font_color that cannot be parsed falls back to the default 0 passed here.
                tvName.setTextColor(ColorUtil.parseColorOrDefault(icon.font_color, 0))
            } else {
                // Without a font_color the secondary text colour is applied explicitly, since a
                // recycled holder may still carry another icon's colour.
                tvName.setTextColor(rootView.context.resources.getColor(cn.briletia.core.R.color.text_color_secondary))
            }
            ImageLoader.loadUrl(rootView.context, icon.icon_url)
                .placeholder(R.drawable.service_icon)
                .error(R.drawable.service_icon)
                .into(ivIcon)
            // Only the value 1 shows the corner tag; any other value hides it.
            if (icon.display_ad_tip == 1) {
                topTag.visibility = View.VISIBLE
            } else {
                topTag.visibility = View.GONE
            }
            sendIconShowEvent(position, icon.url)
            // Replaces any earlier listener on a recycled view, so the tap reports the icon bound
            // last.
            itemView.setOnClickListener {
                sendIconClickEvent(position, icon.url)
                listener?.onIconClick(icon)
            }
        }
    }

    /**
     * Read at tap time; with none set, a tap still sends the click analytics event.
     */
    var listener: OnIconClickListener? = null

    interface OnIconClickListener {
        fun onIconClick(icon: HomeIcon)
    }
}
