/*
 * Shows picked images in a horizontal RecyclerView backed by an ImageAdapter, and relays the
 * adapter's add and click events to mCallBack. The adapter is created with an empty mutable list
 * in onViewInflated, so mAdapter is unset before inflation.
 */
package cn.briletia.dianping.mvp.view.comment

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.briletia.dianping.graphic.imagelib.adapter.ImageAdapter
import cn.briletia.dianping.graphic.imagelib.model.ImageItem
import cn.briletia.martin.mvp.view.base.BaseView

class DianPingEditImagesView : BaseView(), ImageAdapter.ImageGridListener {
    interface ImageListener {
        fun onAddImage()
        fun onImageClicked(position: Int, item: ImageItem)
    }

    /**
     * Lazy, so the lookup waits for first use in onViewInflated, when the root view exists.
     */
    private val mRvImages: RecyclerView by lazy { findViewById<RecyclerView>(R.id.cp_rv_images) }

    lateinit var mAdapter: ImageAdapter
    lateinit var mCallBack: ImageListener

    override fun getLayoutId() = R.layout.view_dianping_edit_images

    override fun onViewInflated() {
        mAdapter = ImageAdapter(rootView.context, mutableListOf())
        mRvImages.layoutManager = LinearLayoutManager(rootView.context, LinearLayoutManager.HORIZONTAL, false)
        mRvImages.adapter = mAdapter
        // This view becomes the adapter's listener, so mCallBack must be set before any tap, or
        // the lateinit access throws.
        mAdapter.setListener(this)
    }

    override fun onAddImage() {
        mCallBack.onAddImage()
    }

    override fun onImageClicked(position: Int, item: ImageItem) {
        mCallBack.onImageClicked(position, item)
    }

}
