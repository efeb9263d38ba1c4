/*
 * Shows a shop's characteristic services as a five-column grid of icons with names inside one shop
 * list row. bind copies the service list from DianPingShopInfo into items and has the inner
 * ServicesAdapter redraw from it. Each ServiceViewHolder then sets a name and loads an icon. The
 * panel is hidden when there is no info or the list is empty.
 */
package cn.briletia.dianping.mvp.adapter.shop.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.briletia.dianping.model.CharacteristicService
import cn.briletia.dianping.model.DianPingShopInfo
import cn.briletia.dianping.mvp.adapter.shop.ShopViewType
import cn.briletia.martin.R
import cn.briletia.martin.util.ImageLoader

class DianPingShopCharacteristicServicesView(itemView: View) : ShopViewHolder(itemView) {
    companion object {
        fun create(parent: ViewGroup): DianPingShopCharacteristicServicesView {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.dian_ping_item_shop_holder_with_recycler_view_inflater, parent, false)
            return DianPingShopCharacteristicServicesView(view)
        }
    }

    private val recyclerView: RecyclerView by lazy {
        itemView.findViewById<RecyclerView>(R.id.recycler_view)
    }
    private val contentView: View by lazy {
        itemView.findViewById<View>(cn.briletia.core.R.id.content_container)
    }
    private val titleView: TextView by lazy {
        itemView.findViewById<TextView>(R.id.tv_title)
    }
    /**
     * Declared before init, so it exists when init attaches it.
     */
    private val adapter = ServicesAdapter()
    private var items: List<CharacteristicService> = emptyList()

    override fun getViewType(): ShopViewType = ShopViewType.CASE_PANEL

    /**
     * With five columns, seven services fill one row of 5 and a second row of 2. Accessing
     * titleView and recyclerView here resolves their lazy lookups at construction.
     */
    init {
        titleView.text = "特色服务"
        recyclerView.layoutManager = GridLayoutManager(itemView.context, 5)
        recyclerView.adapter = adapter
    }

    /**
     * Null info or an empty list only hides the panel; items and the adapter keep their previous
     * contents.
     */
    override fun bind(info: DianPingShopInfo?) {
        if (info != null && info.characteristicServices.isNotEmpty()) {
            items = info.characteristicServices
            adapter.notifyDataSetChanged()
            contentView.visibility = View.VISIBLE
        } else {
            contentView.visibility = View.GONE
        }
    }

    inner class ServicesAdapter : RecyclerView.Adapter<ServiceViewHolder>() {
        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServiceViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.dian_ping_item_shop_characteristic_service, parent, false)
            return ServiceViewHolder(view)
        }

        override fun onBindViewHolder(holder: ServiceViewHolder, position: Int) {
            val equipments = items[position]
            holder.bind(equipments)
        }
    }

    /**
     * Not an inner class, so it holds no reference to the outer holder and works only from its own
     * itemView.
     */
    class ServiceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById<TextView>(R.id.tv_title)
        private val iconView: ImageView = itemView.findViewById<ImageView>(R.id.iv_image)

        fun bind(equipments: CharacteristicService) {
            titleView.text = equipments.name
            // The icon shows the placeholder while loading and the same drawable if the load
            // fails.
            ImageLoader.loadUrl(itemView.context, equipments.pic_url)
                    .placeholder(R.drawable.biz_maintenance_defalut_shoptuijian_bg)
                    .error(R.drawable.biz_maintenance_defalut_shoptuijian_bg)
                    .into(iconView)
        }
    }
}
