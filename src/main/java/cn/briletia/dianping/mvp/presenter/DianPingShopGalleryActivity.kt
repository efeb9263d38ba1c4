/*
 * Shows shop media in a full-screen gallery, starting at an index, with both the list and the
 * index read from the launching intent. onCreate hands them to the view. The video player manager
 * is paused in onPause and has all videos released in onDestroy. A back press first goes to the
 * player, so it can leave its full-window mode before the screen closes.
 */
package cn.briletia.dianping.mvp.presenter

import android.os.Bundle
import android.view.View
import cn.briletia.dianping.model.ShopMedia
import cn.briletia.dianping.mvp.view.shop.DianPingShopGalleryView
import cn.briletia.martin.R
import cn.briletia.martin.mvp.presenter.base.BaseActivityPresenter
import com.gyf.immersionbar.ImmersionBar
import com.shuyu.gsyvideoplayer.GSYVideoManager

class DianPingShopGalleryActivity : BaseActivityPresenter<DianPingShopGalleryView>() {

    companion object {
        const val EXTRA_MEDIAS = "extra_medias"
        const val EXTRA_POSITION = "extra_position"
    }

    /**
     * Set only when the intent carries the media extra; otherwise the activity finishes without
     * assigning it.
     */
    private lateinit var mMedias: ArrayList<ShopMedia>
    private var position = 0

    override fun getViewIns() = DianPingShopGalleryView()

    override fun _onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> onBackPressed()
            else -> super._onClick(v)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mediaList = intent.getSerializableExtra(EXTRA_MEDIAS)
        // Defaults to 0, so a missing position opens the first item.
        position = intent.getIntExtra(EXTRA_POSITION, 0)
        if (mediaList != null) {
            mMedias = mediaList as ArrayList<ShopMedia>
            mViewIns.addMedias(mMedias, position)
        } else {
            finish()
        }
        // The back icon is wired to onBackPressed below, so it goes through the same player check
        // as the system back key.
        mViewIns.setClickListeners(this, R.id.ivBack)
    }

    override fun onBackPressed() {
        // the video player may consume the back press first
        if (GSYVideoManager.backFromWindowFull(this)) return
        super.onBackPressed()
    }

    public override fun initImmersionBar() {
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarDarkFont(false)
            .statusBarColor(R.color.color_black)
            .init()
    }

    override fun onPause() {
        super.onPause()
        GSYVideoManager.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases every player so playback does not outlive this screen.
        GSYVideoManager.releaseAllVideos()
    }
}
