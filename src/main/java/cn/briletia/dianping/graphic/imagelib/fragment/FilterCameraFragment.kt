/*
 * Hosts FilterCameraView as the MVP view and turns clicks on its controls into calls on that view.
 * Lifecycle and visibility changes keep the camera preview size in step with the GPU image view:
 * pause and hide run the pause sync, while resume and show run the resume sync.
 */
package cn.briletia.dianping.graphic.imagelib.fragment

import android.os.Bundle
import android.view.View

import cn.briletia.dianping.graphic.imagelib.view.FilterCameraView
import cn.briletia.martin.mvp.presenter.base.BaseFragmentPresenter

class FilterCameraFragment: BaseFragmentPresenter<FilterCameraView>() {

    override fun onViewClick(view: View?) {
       // Ids with no branch here, such as layout_camera and view_ratio, are ignored by this
       // handler.
       when(view?.id) {
           R.id.view_close -> {
               activity?.onBackPressed()
           }
           R.id.view_take_photo -> {
               contractView.takePhoto()
           }
           R.id.view_camera_switch -> {
               contractView.switchCamera()
           }
           R.id.view_filter_list -> {
               contractView.showFilterList()
           }
           R.id.view_flash_light -> {
               contractView.updateFlashIcon()
           }
           R.id.view_beauty -> {
               contractView.showBeautyBar()
           }
       }
    }

    override fun createView(): FilterCameraView? {
        // Returns null while the fragment has no activity.
        return activity?.let { FilterCameraView(it) }
    }

    override fun onPause() {
        // The sync runs before the base onPause, while onResume runs its sync only after the base
        // onResume.
        contractView.syncPreviewSizeOnPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        contractView.syncPreviewSizeOnResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        contractView.setClickListeners(this,
            R.id.layout_camera,
            R.id.view_take_photo,
            R.id.view_ratio,
            R.id.view_camera_switch,
            R.id.view_filter_list,
            R.id.view_flash_light,
            R.id.view_beauty)
    }

    /**
     * Calls the base implementation first, then returns early while no view exists.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        val view = contractView ?: return
        if (isVisibleToUser) {
            view.syncPreviewSizeOnResume()
        } else {
            view.syncPreviewSizeOnPause()
        }
    }
}
