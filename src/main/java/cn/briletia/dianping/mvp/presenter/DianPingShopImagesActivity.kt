/*
 * Shows a shop's pictures and videos from a DianPingShopMediaList passed in the intent. A video
 * flag from the same intent is handed to the view along with the list. When the view reports a
 * click, this screen opens DianPingShopGalleryActivity with either the videos list or the pics
 * list and the clicked index. The gallery therefore pages through the same media this screen
 * received.
 */
package cn.briletia.dianping.mvp.presenter

import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.briletia.dianping.model.DianPingShopMediaList
import cn.briletia.dianping.model.ShopMedia
import cn.briletia.dianping.mvp.view.shop.DianPingShopImagesView
import cn.briletia.martin.R
import cn.briletia.martin.mvp.presenter.base.BaseActivityPresenter

class DianPingShopImagesActivity : BaseActivityPresenter<DianPingShopImagesView>(),
    DianPingShopImagesView.ShopImagesListener {

    companion object {
        const val EXTRA_MEDIAS = "EXTRA_MEDIAS"
        const val EXTRA_IS_VIDEO = "EXTRA_IS_VIDEO"
    }

    /**
     * Assigned in onCreate before this activity becomes the view's listener, so the click
     * callbacks can read it.
     */
    lateinit var mMediaList: DianPingShopMediaList

    override fun getViewIns(): DianPingShopImagesView {
        return DianPingShopImagesView()
    }

    override fun _onClick(v: View?) {
        if (v == null) return
        when (v.id) {
            R.id.iconBack -> onBackPressed()
            else -> super._onClick(v)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mediaList = intent.getSerializableExtra(EXTRA_MEDIAS)
        // A missing flag is treated as false.
        val isVideo = intent.getBooleanExtra(EXTRA_IS_VIDEO, false)
        // The is-check also fails for a null extra, so a missing or mistyped list closes the
        // screen.
        if (mediaList is DianPingShopMediaList) {
            mMediaList = mediaList
            mViewIns.updateMedia(mMediaList, isVideo)
            mViewIns.listener = this
            mViewIns.setClickListeners(this, R.id.iconBack)
        } else {
            finish()
        }
    }

    override fun onVideoClick(video: ShopMedia, index: Int) {
        val intent = Intent(this, DianPingShopGalleryActivity::class.java)
        // The whole video list is sent, and the index from the view picks the item the gallery
        // starts on.
        intent.putExtra(DianPingShopGalleryActivity.EXTRA_MEDIAS, mMediaList.videos)
        intent.putExtra(DianPingShopGalleryActivity.EXTRA_POSITION, index)
        startActivity(intent)
    }

    override fun onImageClick(image: ShopMedia, index: Int) {
        val intent = Intent(this, DianPingShopGalleryActivity::class.java)
        // Same as onVideoClick, but with the picture list.
        intent.putExtra(DianPingShopGalleryActivity.EXTRA_MEDIAS, mMediaList.pics)
        intent.putExtra(DianPingShopGalleryActivity.EXTRA_POSITION, index)
        startActivity(intent)
    }
}
