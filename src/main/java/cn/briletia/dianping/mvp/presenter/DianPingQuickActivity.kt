/*
 * Shows a list of shops passed in through the intent and lets the user post a quick review for
 * each one. Reviews go out through an API job, and page views, clicks and reviews are logged as
 * analytics events. onCreate reads the shop list, gives it to the view, and registers this class
 * as the view's submit callback. The success and failure handlers report back to the user only
 * when the submission is flagged auto. Closing the page, by back or by tapping the root layout,
 * first resets the view's holders.
 */
package cn.briletia.dianping.mvp.presenter

import cn.briletia.common.widget.DialogHelper
import android.os.Bundle
import android.view.View
import app.dianping.api.DianPingApi
import cn.briletia.common.net.api.ApiJob
import cn.briletia.common.util.StringUtils
import cn.briletia.martin.widget.dialog.LoadingDialog
import cn.briletia.dianping.model.DianPingEditable
import cn.briletia.dianping.model.SimpleDianPingShopInfo
import cn.briletia.dianping.mvp.view.quick.DianPingQuickView
import cn.briletia.martin.R
import cn.briletia.martin.mvp.presenter.base.BaseActivityPresenter
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys.Common
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys.DianPing
import cn.briletia.martin.util.analytics.sensors.SensorsTracker

class DianPingQuickActivity : BaseActivityPresenter<DianPingQuickView>(), DianPingQuickView.SubmitListener {
    override fun getViewIns(): DianPingQuickView {
        return DianPingQuickView()
    }

    /**
     * Assigned only when the intent carries the shop list. When it doesn't, the activity finishes
     * and this field stays unset.
     */
    private lateinit var shops: java.util.ArrayList<SimpleDianPingShopInfo>

    override fun onBackPressed() {
        // The view's holders are reset before the activity starts closing.
        mViewIns.resetHolders()
        super.onBackPressed()
    }

    private val toaster = DialogHelper(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is null when the extra is missing. The unchecked cast assumes the caller stored an
        // ArrayList of shop info under EXTRA_SHOPS.
        val list = intent.getSerializableExtra(EXTRA_SHOPS) as ArrayList<SimpleDianPingShopInfo>?
        if (list != null){
            shops = list
            mViewIns.addShops(list)
        }else{
            // finish() does not return early, so the click listeners and callback below are still
            // registered.
            finish()
        }

        mViewIns.setClickListeners(this, R.id.layout_root, R.id.tv_quick_reset)
        mViewIns.mCallBack = this
    }

    override fun _onClick(view: View?) {
        if(view == null) return
        when (view.id) {
            // Tapping the root layout closes the page the same way back does, then logs the close
            // click.
            R.id.layout_root -> {
                onBackPressed()
                SensorsTracker.create("appElementClick")
                        .putString(Common.pageName, "引导评价弹窗页")
                        .putString(Common.elementName, "引导评价弹窗页-关闭")
                        .send()
            }
            R.id.tv_quick_reset ->{
                // The reset button drops the view's first page and logs the click.
                mViewIns.removeFirstPage()
                SensorsTracker.create("appElementClick")
                        .putString(Common.pageName, "引导评价弹窗页")
                        .putString(Common.elementName, "引导评价弹窗页-换一批")
                        .send()
            }
            else -> super._onClick(view)
        }
    }

    override fun finish() {
        super.finish()
        // The page underneath stays still while this one closes.
        overridePendingTransition(0, R.anim.keep_instance)
    }

    override fun onResume() {
        super.onResume()
        SensorsTracker.create("appPageBrowsing")
                .putString(Common.pageName, "引导评价弹窗页")
                .putString(Common.subordinateChannel, "点评")
                .send()
    }

    override fun onSubmit(index: Int, shopId: Int, shopName: String, score: Float, content: String?, auto: Boolean, showDefaultPhoto: Boolean) {
        // Blank or null content sends nothing. The prompt is shown only for auto submissions.
        if (content == null || StringUtils.isBlank(content)) {
            if (auto)
                toaster.showMessage("请输入点评内容~", true)
            return
        }
        val dianPing = DianPingEditable()
        dianPing.shopId = shopId
        // The float score is truncated, so 4.9 becomes 4.
        dianPing.globalScore = score.toInt()
        dianPing.content = content
        // The showDefaultPhoto flag is stored as isDefaultContent, which the tracker reports as
        // the default-review field.
        dianPing.isDefaultContent = showDefaultPhoto
        // The lambdas run with this DianPingQuickActivity as the activity argument, so the
        // handlers reach its toaster and view.
        ApiJob<Any>(DianPingApi.submitDianPing(dianPing))
                .onSuccess { onSubmitSuccess(auto, this, index, shopId, it) }
                .setOnError { onSubmitFailure(auto, this, it) }
                .execute()

        // The review event is logged for every non-blank submission, whichever job handler runs.
        val sensors = SensorsTracker.create("shopReview")
                .putNumber(DianPing.shopId, dianPing.shopId)
                .putString(DianPing.shopName, shopName)
                .putString(DianPing.defaultReview, if (dianPing.isDefaultContent) "是" else "否")
                .putString(DianPing.defaultPicture, if (dianPing.imgs.isNotEmpty()) "是" else "否")
                .putNumber(DianPing.wordNumber, dianPing.content.length)
                .putString(DianPing.sourceReview, "引导评价弹窗页")
                .putNumber(DianPing.shopScore, dianPing.globalScore)
        // The tag and service arrays are added only when their lists are non-empty.
        if (dianPing.dpTagsList.isNotEmpty())
            sensors.putArray(DianPing.quickTabs, dianPing.dpTagsArray)
        if (dianPing.serviceItemsList.isNotEmpty())
            sensors.putArray(DianPing.shopService, dianPing.serviceItemsArray)
        sensors.send()

    }

    private fun onSubmitFailure(auto: Boolean, activity: DianPingQuickActivity, it: Throwable) {
        if (auto)
            activity.toaster.showMessage("发表失败，请重试", true)
    }

    private fun onSubmitSuccess(auto: Boolean, activity: DianPingQuickActivity, index: Int, shopId: Int, it: Any?) {
        if (auto) {
            // On success the submitted shop is removed from the view by index and id.
            activity.mViewIns.removeShop(index, shopId)
            activity.toaster.showMessage("发表成功", true)
        }
    }

    companion object {
        /**
         * Intent key under which callers pass the ArrayList of shops.
         */
        const val EXTRA_SHOPS = "extra_shops"
    }

}
