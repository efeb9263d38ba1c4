/*
 * Shows the home page article list in a RecyclerView backed by an InformationListAdapter on its
 * recommend tab, with a show-more label whose clicks go to listener. showArticles inserts two
 * lists of SatelLinkAd into the articles as ad-only ArticleNews rows and hands the result to the
 * adapter through replaceData. onStart, onStop and onDestroy each make one adapter call.
 */
package cn.briletia.martin.mvp.view.home

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.briletia.ad.model.SatelLinkAd
import cn.briletia.martin.R
import cn.briletia.martin.mvp.view.base.BaseView
import cn.briletia.news.adapter.InformationListAdapter
import cn.briletia.news.beans.ArticleNews
import cn.briletia.news.beans.FeedAd

class NewMainPageArticleView constructor(private val activity: Activity) : BaseView() {

    private val articleContent by lazy { findViewById<RecyclerView>(R.id.rv_home_article) }
    private val showMoreView by lazy { findViewById<TextView>(R.id.tv_show_more) }
    private val adapter = cn.briletia.news.adapter.InformationListAdapter(
        activity,
        InformationListAdapter.InformationTab.RECOMMEND
    )

    var listener: OnMoreClickListener? = null

    interface OnMoreClickListener {
        fun onMoreClick()
    }

    /**
     * Returns a new list and leaves the caller's list unchanged. It inserts dspAds first, then the
     * ads from articles. Each ad goes in at its 1-based position in the list as it stands at that
     * moment. Because both lists are shuffled, later insertions can shift earlier ads differently
     * on each call.
     */
    private fun mergeAds(
        articleNewsData: List<ArticleNews>,
        dspAds: List<SatelLinkAd>,
        articles: List<SatelLinkAd>
    ): MutableList<ArticleNews> {
        var dspAds = toFeedAds(dspAds)
        var adsInside = toFeedAdsIfAny(articles)
        var indexToInsert: Int
        var articleNewsData = ArrayList(articleNewsData)
        // size grows with each insertion, so the accepted range grows too. Example: with 3
        // articles, an ad at position 3 goes to index 2, just before the last article, and size
        // becomes 4. An ad at position 0, or at size + 1, is skipped, so no ad is ever appended
        // after the last item.
        var size = articleNewsData.size
        for (feedAd in dspAds) {
            indexToInsert = feedAd.position
            if (indexToInsert in 1..size) {
                val item = ArticleNews()
                item.isJustAd = true
                item.feedAd = feedAd
                articleNewsData.add(indexToInsert - 1, item)
                ++size
            }
        }
        for (feedAd in adsInside) {
            indexToInsert = feedAd.position
            if (indexToInsert in 1..size) {
                val item = ArticleNews()
                item.isJustAd = true
                item.feedAd = feedAd
                articleNewsData.add(indexToInsert - 1, item)
                ++size
            }
        }
        return articleNewsData
    }

    /**
     * An empty input returns an empty list straight away. Otherwise each ad is wrapped in a FeedAd
     * and the result is shuffled.
     */
    private fun toFeedAdsIfAny(ads: List<SatelLinkAd>): ArrayList<FeedAd> {
        val result = ArrayList<FeedAd>()
        if (ads.isEmpty()) {
            return result
        }
        for (ad in ads) {
            val feedAd = FeedAd(ad)
            result.add(feedAd)
        }
        result.shuffle()
        return result
    }

    private fun toFeedAds(ads: List<SatelLinkAd>): ArrayList<FeedAd> {
        val result = ArrayList<FeedAd>()
        for (ad in ads) {
            result.add(FeedAd(ad))
        }
        result.shuffle()
        return result
    }

    override fun getLayoutId2(): Int {
        return R.layout.layout_main_page_article
    }

    override fun onViewInflated() {
        articleContent.layoutManager = LinearLayoutManager(activity)
        articleContent.adapter = adapter
        // The listener is read at click time, so it can be set after inflation.
        showMoreView.setOnClickListener(View.OnClickListener {
            listener?.onMoreClick()
        })
    }

    fun onStart() {
        adapter.unregisterEventBus()
    }

    fun onStop() {
        adapter.pauseVideos()
    }

    fun onDestroy() {
        adapter.resumeVideos()
    }


    fun showArticles(articles: List<ArticleNews>, articleAds: List<SatelLinkAd>, dspAds: List<SatelLinkAd>) {
        // articleAds goes into mergeAds's articles parameter, so it is inserted after dspAds.
        val articles = mergeAds(articles, dspAds, articleAds)
        adapter.replaceData(articles)
    }
}
