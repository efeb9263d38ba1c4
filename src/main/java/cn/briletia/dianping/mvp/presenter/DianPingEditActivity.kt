/*
 * Screen for writing a shop review: it shows the shop passed in the intent and, on a publish tap,
 * gathers scores, tags, services and text from the view into one DianPingEditable, validates it,
 * uploads the chosen images, then submits the review and sends an analytics event. Control always
 * runs submitComment, validate, uploadImagesThenPublish and finally publishComment from the upload
 * job's success handler. The images come from ImageCacheManager.getInstance(), which is cleared in
 * both onCreate and onDestroy, so each screen starts with no images. Upload callbacks write each
 * returned URL into its ImageItem, and the success handler reads those URLs back to build the imgs
 * string.
 */
package cn.briletia.dianping.mvp.presenter

import android.view.ViewGroup
import android.widget.PopupWindow
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.dianping.api.DianPingApi
import cn.briletia.common.AppContext
import cn.briletia.common.device.DeviceInfo
import cn.briletia.common.prefs.PrefKeys
import cn.briletia.common.prefs.PreferenceUtils
import cn.briletia.common.net.api.ApiJob
import cn.briletia.common.rx.CallbackJob
import cn.briletia.common.rx.inner.schedulers.AppSchedulers
import cn.briletia.common.util.StringUtils
import cn.briletia.dianping.graphic.imagelib.activity.PickOrCreatePhotoActivity
import cn.briletia.dianping.graphic.imagelib.activity.ViewImageActivity
import cn.briletia.dianping.graphic.imagelib.model.ImageCacheManager
import cn.briletia.dianping.graphic.imagelib.model.ImageItem
import cn.briletia.dianping.model.DianPingEditable
import cn.briletia.dianping.model.DianPingShopCommentInfo
import cn.briletia.dianping.mvp.view.comment.CommentView
import cn.briletia.martin.R
import cn.briletia.martin.mvp.presenter.base.BaseActivityPresenter
import cn.briletia.martin.util.ImageUploader
import cn.briletia.martin.util.TaskUtils
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys
import cn.briletia.martin.util.analytics.sensors.SensorsTracker
import cn.briletia.martin.widget.dialog.LoadingDialog
import app.dianping.core.media.image.util.ImageFileUtils
import app.dianping.core.media.image.util.ImagePathUtils
import java.io.File
import java.util.concurrent.CountDownLatch

class DianPingEditActivity : BaseActivityPresenter<CommentView>(), CommentView.CommentListener {
    /**
     * Read with a default of true, so the remind popup shows the first time and the flag is then
     * stored as false.
     */
    private val remindPrefKey: String = PrefKeys.buildKey("pref_need_show_remind")
    private var shopInfo: DianPingShopCommentInfo? = null
    /**
     * One mutable request object, refilled from the view on every publish tap; imgs is only
     * overwritten when there are images to upload.
     */
    private val commentData = DianPingEditable()

    private val toaster = cn.briletia.common.widget.DialogHelper(this)
    /**
     * Both jobs are kept so onDestroy can cancel whichever one is still running.
     */
    private var publishRequest: ApiJob<Any>? = null
    private var imageUploadJob: CallbackJob<Any>? = null

    /**
     * Set in onCreate and also updated from upload callbacks, so it must exist before any upload
     * starts.
     */
    lateinit var mLoadingDialog: cn.briletia.martin.widget.dialog.LoadingDialog
    lateinit var mUpYunManager: ImageUploader

    /**
     * Checks run in order, so an unrated review reports the missing score before a blank text; the
     * upload and publish start only when both checks pass.
     */
    private fun validate() {
        when {
            commentData.globalScore == 0 -> toaster.showMessage("请为总体服务打分~", true)
            StringUtils.isBlank(commentData.content) -> toaster.showMessage("请填写评价内容~", true)
            else -> uploadImagesThenPublish()
        }
    }

    /**
     * The millisecond prefix gives each call a new name unless two calls fall in the same
     * millisecond.
     */
    private fun createTempImageFile(): File {
        return File(
            DeviceInfo.cacheDir,
            System.currentTimeMillis().toString() + "dianping_temp.jpg"
        )
    }

    /**
     * On success the dialog closes and the screen finishes with RESULT_OK; on failure the screen
     * stays open, so a new tap re-runs validation and uploads every image again.
     */
    private fun publishComment() {
        publishRequest = ApiJob<Any>(DianPingApi.submitDianPing(commentData)).setOnNext {
            mLoadingDialog.dismissIfShowing()
            toaster.showMessage("发表成功", true)
            setResult(RESULT_OK)
            finish()
        }.setOnError {
            mLoadingDialog.dismissIfShowing()
            toaster.showMessage("发表失败，请重试", true)
        }
        publishRequest?.execute()
        // The event is sent as soon as the request starts, whatever its outcome.
        SensorsTracker.create("shopReview")
            .putNumber(AnalyticsEventKeys.DianPing.shopId, commentData.shopId)
            .putString(AnalyticsEventKeys.DianPing.shopName, shopInfo?.name)
            .putString(AnalyticsEventKeys.DianPing.defaultReview, if (commentData.isDefaultContent) "是" else "否")
            .putString(
                AnalyticsEventKeys.DianPing.defaultPicture,
                if (commentData.imgs.isNotEmpty()) "是" else "否"
            )
            .putNumber(AnalyticsEventKeys.DianPing.wordNumber, commentData.content.length)
            .putString(AnalyticsEventKeys.DianPing.sourceReview, "店铺详情页")
            .putNumber(AnalyticsEventKeys.DianPing.shopScore, commentData.globalScore).apply {
                // Tag and service arrays are only added when their lists are not empty.
                if (commentData.dpTagsList.isNotEmpty()) {
                    putArray(AnalyticsEventKeys.DianPing.quickTabs, commentData.dpTagsArray)
                }
                if (commentData.serviceItemsList.isNotEmpty()) {
                    putArray(AnalyticsEventKeys.DianPing.shopService, commentData.serviceItemsArray)
                }
            }.send()
    }

    /**
     * Gathers the view state into commentData just before validation, so edits made up to the tap
     * are included.
     */
    private fun submitComment() {
        val scores = mViewIns.ratingView.buildResult()
        commentData.globalScore = scores.all.toInt()
        commentData.sceneScore = scores.env.toInt()
        commentData.majorScore = scores.tec.toInt()
        commentData.serviceScore = scores.service.toInt()
        val quick = mViewIns.quickTagsView.buildResult()
        commentData.serviceItemsList = mViewIns.servicesView.getSelectedNames()
        commentData.dpTags = quick.selectedTags
        commentData.dpTagsList = quick.tagList
        commentData.serviceItems = mViewIns.servicesView.getSelectedIds()
        commentData.content = quick.content
        commentData.isDefaultContent = quick.isDefaultContent
        // With no shop info the shop id falls back to 0.
        commentData.shopId = shopInfo?.id ?: 0
        validate()
    }

    /**
     * The image list is read from the cache at tap time, and the job's compute runs on the IO
     * scheduler.
     */
    private fun uploadImagesThenPublish() {
        mLoadingDialog.showIfHidden()
        mLoadingDialog.setWaveText("正在上传图片")
        val items = ImageCacheManager.getInstance().getImageItems()
        imageUploadJob = ImageUploadJob(items,this).setOnNext {
            mLoadingDialog.setWaveText("正在发布点评")
            // With no images, imgs keeps its current value and publishComment is called directly.
            if (items.isNotEmpty()) {
                // uploaded image urls joined as "[url1,url2,...]"
                val sb = java.lang.StringBuilder().append("[")
                // Two items with URLs a and b give the string [a,b], with no quotes around the
                // URLs.
                for (i in items.indices) {
                    val item = items[i].uploadedUrl
                    if (i > 0) sb.append(",")
                    sb.append(item)
                }
                sb.append("]")
                commentData.imgs = sb.toString()
            }
            publishComment()
        }.setOnError {
            toaster.showMessage("图片上传失败", true)
            mLoadingDialog.dismissIfShowing()
        }.setSubscribeScheduler(AppSchedulers.io())
        imageUploadJob!!.execute()
    }

    override fun _onClick(v: View?) {
        // A null view is ignored; ids other than publish and back go to the base class.
        if (v == null) return
        when (v.id) {
            R.id.common_bar_back -> onBackPressed()
            R.id.dianping_tv_publish -> submitComment()
            else -> super._onClick(v)
        }
    }

    override fun getViewIns() = CommentView()

    /**
     * The slide animation is applied on every finish, including the one onCreate calls when the
     * shop extra is missing.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.main_slide_left_enter, R.anim.main_slide_left_exit)
    }

    override fun onAddImage() {
        startActivity(Intent(this, PickOrCreatePhotoActivity::class.java))

    }

    /**
     * The close event is still sent after the base class handles back.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        SensorsTracker.create("appElementClick")
            .putString(AnalyticsEventKeys.Common.pageName, "点评编辑页")
            .putString(AnalyticsEventKeys.Common.reMarks, shopInfo?.name)
            .putString(AnalyticsEventKeys.Common.elementName, "点评编辑页-关闭按钮")
            .send()
    }

    /**
     * The cache is cleared before anything can add images to it. When the extra is missing, finish
     * is called but the rest of onCreate still runs, so the lateinit uploader and dialog are
     * always set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImageCacheManager.getInstance().clear()
        mViewIns.mCallBack = this
        mViewIns.setClickListeners(this, R.id.dianping_tv_publish, R.id.common_bar_back)
        when (val extra = intent.getSerializableExtra(EXTRA_SHOP_INFO)) {
            is DianPingShopCommentInfo -> {
                shopInfo = extra
                mViewIns.bindShopInfo(shopInfo!!)
            }
            else -> finish()
        }
        mUpYunManager = ImageUploader(this)
        mLoadingDialog = LoadingDialog(this)
        // The flag is written right away, so the popup is not offered again even if this screen
        // closes at once.
        if (PreferenceUtils.getBoolean(remindPrefKey, true)) {
            showRemindPopup("快来发布你的点评噢~")
            PreferenceUtils.putBoolean(remindPrefKey, false)
        }
    }

    /**
     * Running jobs are cancelled and the popup is dismissed before the base teardown, and the
     * shared image cache is cleared.
     */
    override fun onDestroy() {
        publishRequest?.let { TaskUtils.cancelJob(it) }
        imageUploadJob?.let { TaskUtils.cancelJob(it) }
        remindPopup?.dismiss()
        ImageCacheManager.getInstance().clear()
        super.onDestroy()
    }

    /**
     * Only the index is passed to the viewer; the item argument is not used.
     */
    override fun onImageClicked(index: Int, item: ImageItem) {
        val intent = Intent(this, ViewImageActivity::class.java)
        intent.putExtra("extra_image_item", index)
        startActivity(intent)
    }

    /**
     * Runs on every resume, including a return from the photo picker or image viewer.
     */
    override fun onResume() {
        super.onResume()
        SensorsTracker.create("appPageBrowsing")
            .putString(AnalyticsEventKeys.Common.pageName, "点评编辑页")
            .putString(AnalyticsEventKeys.Common.subordinateChannel, "点评")
            .send()
    }

    /**
     * Uploads the items one at a time in list order. The first failure makes compute return a
     * Throwable instead of true, and the remaining items are skipped.
     */
    private class ImageUploadJob(val items: ArrayList<ImageItem>, val activity: DianPingEditActivity) : CallbackJob<Any>() {
        override fun compute(): Any {
            items.forEachIndexed { index, imageItem ->
                val listener = ImageUploadListener(activity, index, items, imageItem)
                // Items with a bitmap are first written to a temp file; the rest are resolved from
                // their URI to a file path.
                if (imageItem.bitmap != null) {
                    // edited images are written to a temp file before uploading
                    val tempImageFile = activity.createTempImageFile()
                    ImageFileUtils.saveBitmap(AppContext.get(), tempImageFile.absolutePath, imageItem.bitmap, false)
                    // The save result is not read, so the file is checked after saving instead.
                    if (!tempImageFile.exists() || !tempImageFile.isFile) {
                        return Throwable("图片存储失败")
                    } else {
                        if (!activity.mUpYunManager.uploadFile(tempImageFile.absolutePath, "", listener)) {
                            return Throwable("图片上传失败")
                        }
                    }
                } else {
                    val path = ImagePathUtils.getPath(AppContext.get(), imageItem.uri)
                    if (!activity.mUpYunManager.uploadFile(path, "", listener)) {
                        return Throwable("图片上传失败")
                    }
                }
            }
            // Each url reaches its item through onSuccess, which the uploader posts to the main
            // thread; the job ends after those posts have run, so the review is sent with the urls.
            val delivered = CountDownLatch(1)
            Handler(Looper.getMainLooper()).post { delivered.countDown() }
            // Blocks the calling thread until the main looper runs the post, so compute must not
            // run on the main thread; the IO scheduler set in uploadImagesThenPublish ensures
            // this.
            delivered.await()
            return true
        }

        /**
         * Holds the item's index and the whole list only to build the progress text.
         */
        private class ImageUploadListener(
                private val activity: DianPingEditActivity,
                private val index: Int,
                private val items: java.util.ArrayList<ImageItem>,
                private val item: ImageItem
        ) : ImageUploader.UploadCallback {
            /**
             * Leaves uploadedUrl unchanged; only a false return from uploadFile stops the job.
             */
            override fun onError(message: String?) {

            }

            override fun onProgress(progress: Int) {
                // Shows the item's position rather than the progress value: the first of three
                // items reads (1／3).
                activity.mLoadingDialog.setWaveText("正在上传图片（${index + 1}／${items.size}）")
            }

            override fun onSuccess(imgUrl: String?) {
                // Writes into the same ImageItem that the job's success handler later reads.
                item.uploadedUrl = imgUrl
            }
        }
    }

    /**
     * Kept so onDestroy can dismiss the popup if it is still showing.
     */
    private var remindPopup: PopupWindow? = null

    /**
     * One-time hint under the publish button; it stays until the user touches outside it or the
     * screen closes.
     */
    private fun showRemindPopup(text: String) {
        val view = LayoutInflater.from(this).inflate(R.layout.remind_popup_window_layout, null, false) as TextView
        view.text = text
        val popup = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popup.isOutsideTouchable = true
        remindPopup = popup
        // Without the publish view, the popup is created but never shown.
        val anchor = mViewIns.findViewById<View>(R.id.dianping_tv_publish) ?: return
        // The anchor has no window token until it is attached, so the popup waits for layout.
        anchor.post {
            // onCreate may already have called finish because of a missing extra, and showing a
            // popup on a finishing screen is skipped.
            if (!isFinishing) {
                popup.showAsDropDown(anchor)
            }
        }
    }

    companion object {
        /**
         * Must carry a Serializable DianPingShopCommentInfo, or the screen finishes immediately.
         */
        const val EXTRA_SHOP_INFO = "extra_shop_info"
    }
}
