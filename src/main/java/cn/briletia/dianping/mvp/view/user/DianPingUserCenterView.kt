/*
 * Builds a user profile screen: a collapsing header with avatar, name, city, slogan and sex icon,
 * above a tab strip tied to a ViewPager fed by DianPingPagerAdapter. onViewInflated wires the
 * pager and tabs and routes the callbacks of the adapter's dianPingView out through listener. It
 * then fills the header from the user held by AccountManager. bindSimpleUser can later refill the
 * same header from a SimpleUser, so whichever call runs last decides what the header shows.
 */
package cn.briletia.dianping.mvp.view.user

import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import cn.briletia.account.model.session.AccountManager
import cn.briletia.common.util.StringUtils
import cn.briletia.dianping.mvp.adapter.dianping.DianPingPagerAdapter
import cn.briletia.dianping.model.DianPingInfo
import cn.briletia.dianping.model.DianPingShopInfo
import cn.briletia.dianping.model.SimpleUser
import cn.briletia.martin.R
import cn.briletia.martin.mvp.view.base.BaseFrameView
import cn.briletia.martin.util.ImageLoader
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout

class DianPingUserCenterView(private val context: Context) : BaseFrameView(context) {
    interface UserCenterListener {
        fun onDianPingClick(info: DianPingInfo)
        fun onShopClick(shop: DianPingShopInfo)
        fun onAllDianPingPageLoadMore(pageIndex: Int)
    }

    var listener: UserCenterListener? = null

    val headImage by lazy { findViewById<ImageView>(R.id.iv_head) }
    val nameText by lazy { findViewById<TextView>(R.id.tv_name) }
    val sloganText by lazy { findViewById<TextView>(R.id.tv_slogan) }
    val cityText by lazy { findViewById<TextView>(R.id.tv_city) }
    val sexImage by lazy { findViewById<ImageView>(R.id.iv_sex) }
    val tabLayout by lazy { findViewById<TabLayout>(R.id.tabs) }
    val viewPager by lazy { findViewById<ViewPager>(R.id.view_pager) }
    private val appBarLayout by lazy { findViewById<AppBarLayout>(R.id.appbar) }
    private val collapsingToolbar by lazy { findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar) }

    val pagerAdapter = DianPingPagerAdapter()

    override fun getLayoutId2(): Int = R.layout.dianping_user_center

    /**
     * Sex 1 and 2 pick an icon and anything else hides it. This path never sets the icon visible
     * again.
     */
    private fun bindUser() {
        val user = AccountManager.getInstance().user
        val headImgUrl = user.head_img_url
        loadHeadImage(headImgUrl)

        nameText.text = user.nickname
        cityText.text = user.city
        sloganText.text = user.slogan

        when (user.sex) {
            1 -> sexImage.setImageResource(R.drawable.user_male)
            2 -> sexImage.setImageResource(R.drawable.user_female)
            else -> sexImage.visibility = View.GONE
        }
    }

    /**
     * The default head drawable is shown while loading and on error. circleCrop makes the loaded
     * avatar round.
     */
    private fun loadHeadImage(url: String?) {
        ImageLoader.loadUrl(rootView.context, url)
            .placeholder(R.drawable.user_default_head)
            .error(R.drawable.user_default_head)
            .circleCrop()
            .into(headImage)
    }

    fun bindSimpleUser(user: SimpleUser) {
        val headImgUrl = user.head_img_url
        loadHeadImage(headImgUrl)

        nameText.text = user.nickname
        // A blank city leaves cityText's previous text and visibility untouched.
        if (StringUtils.isNotBlank(user.city)) {
            cityText.text = user.city
            cityText.visibility = View.VISIBLE
        }

        val sloganTxt = user.slogan
        if (StringUtils.isNotBlank(sloganTxt)) {
            sloganText.text = sloganTxt
        } else {
            // A blank slogan gets a fixed placeholder text instead of an empty line.
            sloganText.text = "这家伙很懒，什么都没有留下..."
        }

        // Unlike bindUser, the 1 and 2 branches set VISIBLE, so an icon hidden by an earlier bind
        // comes back.
        when (user.sex) {
            1 -> {
                sexImage.setImageResource(R.drawable.user_male)
                sexImage.visibility = View.VISIBLE
            }
            2 -> {
                sexImage.setImageResource(R.drawable.user_female)
                sexImage.visibility = View.VISIBLE
            }
            else -> sexImage.visibility = View.GONE
        }
    }

    override fun onViewInflated() {
        super.onViewInflated()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0以上已经可以自己控制阴影
            appBarLayout.outlineProvider = null
            collapsingToolbar.outlineProvider = ViewOutlineProvider.BOUNDS
        }

        viewPager.adapter = pagerAdapter
        // setupWithViewPager builds the tabs from the pager's adapter, so the adapter is set
        // first.
        tabLayout.setupWithViewPager(viewPager)
        // Every callback is passed on unchanged. While listener is null, taps and page requests
        // are dropped.
        pagerAdapter.dianPingView.listener = object : AllDianPingView.AllDianPingListener {
            override fun onDianPingClick(info: DianPingInfo) {
                listener?.onDianPingClick(info)
            }

            override fun onShopClick(shop: DianPingShopInfo) {
                listener?.onShopClick(shop)
            }

            override fun onAllDianPingPageLoadMore(pageIndex: Int) {
                listener?.onAllDianPingPageLoadMore(pageIndex)
            }

        }
        // Runs after the wiring, so the header shows the AccountManager user until bindSimpleUser
        // replaces it.
        bindUser()
    }

}
