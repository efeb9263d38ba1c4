/*
 * Builds the comment screen from four child views bound to parts of its own layout, and wires
 * their callbacks together. Rating changes arrive from RatingView in onScoreChanged, which picks
 * the quick-tag group to show. Image add and click events from DianPingEditImagesView are passed
 * on unchanged to mCallBack. bindShopInfo must run after onViewInflated, because it uses mTvTitle
 * and servicesView, which are set up there.
 */
package cn.briletia.dianping.mvp.view.comment

import android.view.View
import android.widget.TextView
import cn.briletia.dianping.graphic.imagelib.model.ImageItem
import cn.briletia.dianping.model.DianPingShopCommentInfo
import cn.briletia.martin.mvp.view.base.BaseView

class CommentView : BaseView(), DianPingEditImagesView.ImageListener, RatingView.RatingListener {
    interface CommentListener {
        fun onAddImage()
        fun onImageClicked(position: Int, item: ImageItem)
    }

    //Header
    lateinit var titleContainer: View
    lateinit var mTvTitle: TextView

    //评分
    val ratingView = RatingView()
    //快捷标签
    val quickTagsView = QuickCommentView()
    //输入图片
    private val editImagesView = DianPingEditImagesView()
    //商家服务
    val servicesView = ServicesView()

    /**
     * Must be assigned before the user can add or tap an image, or the lateinit access throws.
     */
    lateinit var mCallBack: CommentListener

    override fun getLayoutId() = R.layout.view_activity_comment

    override fun onViewInflated() {
        titleContainer = findViewById(R.id.fl_title_container)
        mTvTitle = findViewById(R.id.tv_title)
        ratingView.bindRootViewById(R.id.cp_rating_view, rootView)
        quickTagsView.bindRootViewById(R.id.rl_quick_comment, rootView)
        editImagesView.bindRootViewById(R.id.dp_images_edit_view, rootView)
        servicesView.bindRootViewById(R.id.vp_services_view, rootView)
        // Both children report back to this view, so their events pass through here before
        // reaching mCallBack or quickTagsView.
        ratingView.callBack = this
        editImagesView.mCallBack = this
    }

    fun bindShopInfo(shopInfo: DianPingShopCommentInfo) {
        mTvTitle.text = shopInfo.name
        servicesView.showItems(shopInfo.typeItems)
    }

    override fun onAddImage() {
        mCallBack.onAddImage()
    }

    override fun onImageClicked(position: Int, item: ImageItem) {
        mCallBack.onImageClicked(position, item)
    }

    /**
     * toInt truncates, so 3.5 stars selects group 3. Zero stars gives 0, which selectGroup treats
     * as out of range and hides the tags when group config exists.
     */
    override fun onScoreChanged(score: Float) {
        quickTagsView.selectGroup(score.toInt())
    }
}
