/*
 * Shows a shop's car-wash cards in a nested RecyclerView. updateCards copies the given cards into
 * a list owned by this holder, and the inner adapter reads from that list. It then picks a grid or
 * horizontal layout by count and refreshes the adapter. Each card's layout depends on the total
 * card count. A tap on a card reports it through BuyCardsListener. bind ignores the shop info, so
 * cards change only through updateCards.
 */
package cn.briletia.dianping.mvp.adapter.shop.holder

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.briletia.dianping.model.DianPingShopInfo
import cn.briletia.dianping.model.washcards.DianPingCarWashCard
import cn.briletia.dianping.mvp.adapter.shop.ShopViewType
import cn.briletia.martin.util.ImageLoader
import cn.briletia.martin.util.MartinStringUtils

class DianPingShopWashCardsView(itemView: View) : ShopViewHolder(itemView) {
    /**
     * Lazy lookups find each view on first use rather than at construction.
     */
    private val mRvCards: RecyclerView by lazy { itemView.findViewById<RecyclerView>(R.id.rvCards) }
    private val mIvRedPkg: ImageView by lazy { itemView.findViewById<ImageView>(R.id.ivRedPkg) }
    private val mContentContainer: View by lazy { itemView.findViewById<View>(R.id.content_container) }
    private val adapter = CardsAdapter()
    /**
     * Shared with the inner adapter, which indexes it directly. It is cleared and refilled instead
     * of replaced, so later changes to the caller's list don't show until the next update.
     */
    private var mCarWashCards = ArrayList<DianPingCarWashCard>()
    var listener: BuyCardsListener? = null

    interface BuyCardsListener {
        fun onToBuyCards(washCard: DianPingCarWashCard)
    }

    override fun getViewType(): ShopViewType = ShopViewType.WASH_CARDS

    override fun bind(info: DianPingShopInfo?) {
    }

    fun updateCards(cardsList: List<DianPingCarWashCard>) {
        mCarWashCards.clear()
        mCarWashCards.addAll(cardsList)
        // An empty list hides the whole content area. The layout manager and adapter are still set
        // below.
        if (mCarWashCards.isEmpty()) {
            mContentContainer.visibility = View.GONE
        } else {
            mContentContainer.visibility = View.VISIBLE
        }
        // two cards share a grid row, any other count scrolls horizontally
        if (mCarWashCards.size == 2) {
            mRvCards.layoutManager = GridLayoutManager(itemView.context, 2)
        } else {
            mRvCards.layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
        }
        // The same adapter instance is set again on each update. The full notify below redraws
        // every card, since the list may have changed entirely.
        mRvCards.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    inner class CardsAdapter() : RecyclerView.Adapter<CardViewHolder>() {
        private val viewTypeOne = 1
        private val viewTypeTwo = 2
        private val viewTypeThree = 3

        override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
            // The position is always within range because getItemCount returns this list's size.
            val card = mCarWashCards[position]
            holder.bind(card)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            var view = if (viewType == viewTypeOne) layoutInflater.inflate(R.layout.item_dianping_wash_car_cards_one, parent, false) else if (viewType == viewTypeTwo) layoutInflater.inflate(R.layout.item_dianping_wash_car_cards_two, parent, false)
            else layoutInflater.inflate(R.layout.item_dianping_wash_car_cards_three, parent, false)
            return CardViewHolder(view)
        }

        override fun getItemCount() = mCarWashCards.size

        /**
         * The type depends on the total count, not the position, so all cards share one layout: 1
         * card uses layout one, 2 use layout two, and 4 use layout three.
         */
        override fun getItemViewType(position: Int) = when (itemCount) {
            1 -> viewTypeOne
            2 -> viewTypeTwo
            else -> viewTypeThree
        }

    }

    inner class CardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView
        private val priceView: TextView
        private val oldPriceView: TextView
        private val backgroundView: ImageView

        init {
            titleView = itemView.findViewById(R.id.tv_title)
            priceView = itemView.findViewById(R.id.tv_price)
            oldPriceView = itemView.findViewById(R.id.tv_price_old)
            backgroundView = itemView.findViewById(R.id.iv_background)
        }

        fun bind(washCard: DianPingCarWashCard) {
            titleView.text = MartinStringUtils.yuanSpannable(washCard.title)
            priceView.text = MartinStringUtils.yuanSpannable(washCard.price_str)
            // The strike-through flag is ORed onto the existing flags, which keeps the others and
            // lets repeated binds leave them unchanged.
            oldPriceView.paint.flags = oldPriceView.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
            oldPriceView.text =washCard.del_price_str
            // The background image loads from bg_img, showing the default drawable while loading
            // and if the load fails.
            ImageLoader.loadUrl(itemView.context, washCard.bg_img).error(R.drawable.icon_default_holder_big)
                    .placeholder(R.drawable.icon_default_holder_big).into(backgroundView)
            // The listener is read at tap time, so a null listener makes the tap do nothing.
            itemView.setOnClickListener { listener?.onToBuyCards(washCard) }
        }

    }


    companion object Creator {
        /**
         * Only inflates the layout. No cards appear until updateCards runs.
         */
        fun create(parent: ViewGroup): DianPingShopWashCardsView {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_dianping_wash_cards, parent, false)
            return DianPingShopWashCardsView(view)
        }
    }
}
