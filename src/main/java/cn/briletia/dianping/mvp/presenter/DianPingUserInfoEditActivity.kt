/*
 * Loads the signed-in user's profile, lets the user edit nickname, slogan, sex, city and head
 * image, and saves the result. onCreate clears the shared ImageCacheManager, registers for
 * EventBus, builds the uploader and loading dialog, wires clicks and loads the profile into
 * userInfo. Picking a photo fills the cache, and a FilterModel event then shows its first item.
 * Submitting runs ImageUploadJob on the io scheduler to upload that first cached item. Its onNext
 * copies the uploaded url into userInfo and calls saveUserInfo, which posts a BooleanTriple and
 * finishes on success.
 */
package cn.briletia.dianping.mvp.presenter

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View

import cn.briletia.account.model.event.BooleanTriple
import cn.briletia.common.AppContext
import cn.briletia.common.device.DeviceInfo
import cn.briletia.common.net.api.ApiJob
import cn.briletia.common.rx.CallbackJob
import cn.briletia.common.rx.inner.schedulers.AppSchedulers
import cn.briletia.common.util.StringUtils
import cn.briletia.common.widget.DialogHelper
import cn.briletia.common.widget.ToastUtils
import cn.briletia.dianping.dialog.SelectSexDialog
import cn.briletia.dianping.graphic.imagelib.activity.PickOrCreatePhotoActivity
import cn.briletia.dianping.graphic.imagelib.model.ImageCacheManager
import cn.briletia.dianping.graphic.imagelib.model.ImageItem
import cn.briletia.dianping.graphic.imagelib.model.data.FilterModel
import cn.briletia.dianping.model.DianPingUserInfoEditable
import cn.briletia.dianping.model.SimpleUser
import cn.briletia.dianping.mvp.view.DianPingUserInfoEditView
import cn.briletia.location.cache.CityManager
import cn.briletia.location.city.model.WeicheCity
import cn.briletia.martin.mvp.presenter.ChooseCityActivity
import cn.briletia.martin.mvp.presenter.base.BaseActivityPresenter
import cn.briletia.martin.util.ImageUploader
import cn.briletia.martin.widget.dialog.LoadingDialog

import app.dianping.api.DianPingApi

import app.dianping.core.media.image.util.ImageFileUtils
import app.dianping.core.media.image.util.ImagePathUtils

import java.io.File
import java.util.concurrent.CountDownLatch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class DianPingUserInfoEditActivity : BaseActivityPresenter<DianPingUserInfoEditView>() {
    /**
     * Matched in onActivityResult to tell the city picker's result apart from any other result.
     */
    private val cityRequestCode = 10002
    /**
     * Single model filled by loadUserInfo and then changed by the sex dialog, the city result,
     * submitForm and the upload before saveUserInfo sends it.
     */
    private val userInfo = DianPingUserInfoEditable()
    /**
     * Assigned in onCreate; the upload listener and save callbacks read it, so they must not run
     * before onCreate.
     */
    lateinit var mLoadingDialog: LoadingDialog

    private val toastHelper = DialogHelper(this)
    /**
     * Used only for display; uploadImageAndSave reads the cache again rather than this field.
     */
    private var headImage: ImageItem? = null
    lateinit var mUpYunManager: ImageUploader
    /**
     * Kept on the activity so ImageUploadListener.onError can cancel the running job.
     */
    private var uploadJob: CallbackJob<Any>? = null

    /**
     * The millisecond prefix keeps names apart across calls, e.g. 1234 gives 1234dianping_temp.jpg
     * in the cache dir.
     */
    fun createTempImageFile(): File {
        return File(DeviceInfo.cacheDir,
                System.currentTimeMillis().toString() + "dianping_temp.jpg")
    }

    private fun loadUserInfo() {
        val request = ApiJob<SimpleUser>(DianPingApi.loadUserInfo())
        request.setUi(toastHelper)
        request.statusConfig.setLoadingDialog(LoadingDialog(this))
        // On failure the activity closes, since there is no loaded profile to edit.
        request.onSuccess { simpleUser -> userInfo.init(simpleUser); mViewIns.bindUserInfo(userInfo) }
                .setOnError { throwable ->
                    ToastUtils.makeText(this@DianPingUserInfoEditActivity, "读取用户信息失败").show()
                    finish()
                }.execute()
    }

    private fun openImagePreview() {
        val intent = Intent(this, ImageReviewActivity::class.java)
        intent.putExtra("extra_image_edit_item_position", 0)
        // Shows the saved head_img_url, not a newly picked image that has not yet been uploaded.
        intent.putExtra("extra_image_url", userInfo.head_img_url)
        startActivity(intent)
    }

    private fun submitForm() {
        val nickname = mViewIns.mEtName.text.toString()
        // A blank nickname keeps the loaded one, but the slogan is taken as typed, so an empty
        // field clears it.
        if (StringUtils.isNotBlank(nickname)) userInfo.nickname = nickname
        userInfo.slogan = mViewIns.mEtSlogan.text.toString()
        uploadImageAndSave()
    }

    private fun chooseCity() {
        val intent = Intent(this, ChooseCityActivity::class.java)
        intent.putExtra("EXTRA_NEED_UPDATE_LOCATED_CITY", false)
        startActivityForResult(intent, cityRequestCode)
    }

    private fun pickPhoto() {
        // Clearing first makes the newly picked image index 0, which both onImageCacheChanged and
        // uploadImageAndSave read.
        ImageCacheManager.getInstance().clear()
        val intent = Intent(this, PickOrCreatePhotoActivity::class.java)
        intent.putExtra("extra_only_single_image", true)
        startActivity(intent)
    }

    private fun showSexDialog() {
        // Seeded with the current sex; a selection updates the model and the view together.
        val dialog = SelectSexDialog(userInfo.sex)
        dialog.setOnSelectListener { sex ->
            userInfo.sex = sex
            mViewIns.setSex(sex)
        }

        dialog.show(supportFragmentManager, "select_sex")
    }

    private fun saveUserInfo() {
        ApiJob<Any>(DianPingApi.updateUserInfo(userInfo))
                .onSuccess {
                    mLoadingDialog.dismissIfShowing()
                    toastHelper.showMessage("用户信息编辑成功", true)
                    // On error the loading dialog closes but the activity stays open, so the user
                    // can submit again.
                    EventBus.getDefault().post(BooleanTriple(false, false, false))
                    finish()
                }
                .setOnError {
                    mLoadingDialog.dismissIfShowing()
                    toastHelper.showMessage("用户信息编辑失败，请重试", true)
                }
                .execute()
    }

    // Uploads the picked head image, if any, before the user info is saved
    private class ImageUploadJob constructor(
            private val imageItem: ImageItem?,
            private val activity: DianPingUserInfoEditActivity
    ) : CallbackJob<Any>() {

        /**
         * Bridges the uploader to the job: onSuccess stores the url on the item for
         * uploadImageAndSave to copy, and onError cancels the job so that setOnCancel reports the
         * failure.
         */
        private class ImageUploadListener(
                private val activity: DianPingUserInfoEditActivity,
                private val imageItem: ImageItem
        ) : ImageUploader.UploadCallback {
            override fun onProgress(progress: Int) {
                activity.mLoadingDialog.setWaveText("正在上传图片")
            }

            override fun onSuccess(s: String) {
                imageItem.uploadedUrl = s
            }

            override fun onError(message: String?) {
                if (activity.uploadJob != null) activity.uploadJob!!.cancel()
            }
        }

        override fun compute(): Any? {
            if (imageItem != null) {
                val listener = ImageUploadListener(activity, imageItem)
                // A non-null url marks a remote image, which is first downloaded into a fresh temp
                // file because uploadFile is given a local path.
                if (imageItem.url != null) {
                    val outFile = activity.createTempImageFile()
                    ImageFileUtils.saveRemoteImage(
                            AppContext.getContext(),
                            outFile.absolutePath,
                            imageItem.url,
                            false)
                    // The download result is judged only by whether a regular file now exists.
                    if (!outFile.exists() || !outFile.isFile)
                        return Throwable("图片存储失败")
                    if (!activity.mUpYunManager.uploadFile(outFile.absolutePath, "", listener))
                        return Throwable("图片上传失败")
                } else {
                    // Without a url the image is local, and its path is resolved to a real file
                    // path before upload.
                    val realImagePath = ImagePathUtils.resolvePath(AppContext.getContext(), imageItem.path)
                    if (!activity.mUpYunManager.uploadFile(realImagePath, "", listener))
                        return Throwable("图片上传失败")
                }
                // The url reaches the item through onSuccess, which the uploader posts to the main
                // thread; the job ends after that post has run, so the save sends the url.
                val delivered = CountDownLatch(1)
                Handler(Looper.getMainLooper()).post { delivered.countDown() }
                // Blocking here relies on the io subscribe scheduler set in uploadImageAndSave;
                // awaiting on the main thread would wait for a post that could never run.
                delivered.await()
            }

            // Also returned when no image was picked, so the save goes ahead with the loaded head
            // url.
            return true
        }
    }

    private fun uploadImageAndSave() {
        mLoadingDialog.showIfHidden()
        mLoadingDialog.setWaveText("正在上传图片")
        val dataList = ImageCacheManager.getInstance().cache
        // An empty cache gives null, so the job skips uploading and head_img_url keeps its loaded
        // value.
        val item = dataList.getOrNull(0)
        uploadJob = ImageUploadJob(item, this)
        uploadJob!!.setOnNext {
            mLoadingDialog.setWaveText("正在保存")
            // uploadedUrl was set by ImageUploadListener.onSuccess before the job finished.
            if (item != null) userInfo.head_img_url = item.uploadedUrl
            saveUserInfo()
        }.setOnCancel {
            toastHelper.showMessage("图片上传失败", true)
            mLoadingDialog.dismissIfShowing()
        }.setOnError {
            toastHelper.showMessage("图片上传失败", true)
            mLoadingDialog.dismissIfShowing()
        }.setSubscribeScheduler(AppSchedulers.io()).execute()
    }

    override fun _onClick(view: View?) {
        // A null view has no id, matches no branch and goes to super.
        when (view?.id) {
            R.id.avatar_view -> openImagePreview()
            R.id.et_name -> pickPhoto()
            R.id.tv_sex -> showSexDialog()
            R.id.tv_city -> chooseCity()
            R.id.btn_submit -> submitForm()
            else -> super._onClick(view)
        }
    }

    override fun getViewIns() = DianPingUserInfoEditView(this)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null intent, such as from backing out of the picker, leaves the city unchanged;
        // resultCode is not checked.
        if (requestCode == cityRequestCode && data != null) {
            val selected = data.getIntegerArrayListExtra("EXTRA_RESULT_CITIES")
            // Only the first selected id is used; a missing list looks up id 0, and a null city
            // changes nothing.
            val city = CityManager.getInstance().getWeicheCityById(selected?.get(0) ?: 0)
            if (city != null) {
                userInfo.city = city.name
                mViewIns.setCity(city)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clearing here keeps images left in the singleton from earlier screens out of this
        // upload.
        ImageCacheManager.getInstance().clear()
        // Needed for onImageCacheChanged to receive events; it is undone in onDestroy.
        EventBus.getDefault().register(this)
        mUpYunManager = ImageUploader(this@DianPingUserInfoEditActivity)
        mLoadingDialog = LoadingDialog(this)
        // All five ids are routed to _onClick.
        mViewIns.setClickListeners(this, R.id.avatar_view, R.id.et_name, R.id.tv_sex, R.id.tv_city, R.id.btn_submit)
        loadUserInfo()
    }

    override fun onDestroy() {
        ImageCacheManager.getInstance().clear()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe
    fun onImageCacheChanged(@Suppress("UNUSED_PARAMETER") event: FilterModel) {
        val dataList = ImageCacheManager.getInstance().cache
        if (dataList != null && dataList.size > 0) {
            headImage = dataList[0]
            mViewIns.setHeadImage(headImage)
        }
    }
}
