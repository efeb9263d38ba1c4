/*
 * Builds the filter camera screen. Frames from cameraLoader go into a GPUImageView that renders
 * continuously, alongside a horizontal filter list, a beauty slider, an aspect-ratio picker and
 * flash and camera-switch controls. onViewInflated wires these once; afterwards the fragment calls
 * the public methods on clicks and lifecycle events. A choice in FilterAdapter calls back
 * onFilterSelected, which installs the filter and a helper that the slider then adjusts. A photo
 * is saved under a time-based name and handed to ImageEditActivity, and this activity is then
 * finished.
 */
package cn.briletia.dianping.graphic.imagelib.view

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.briletia.common.util.Logger
import cn.briletia.dianping.graphic.cameralibrary.engine.model.AspectRatio
import cn.briletia.dianping.graphic.imagelib.activity.ImageEditActivity
import cn.briletia.dianping.graphic.imagelib.adapter.FilterAdapter
import cn.briletia.dianping.graphic.imagelib.widget.RatioImageView
import cn.briletia.martin.mvp.view.base.BaseView

import jp.co.cyberagent.android.gpuimage.GPUImageView
import jp.co.cyberagent.android.gpuimage.camera.Camera2Loader
import jp.co.cyberagent.android.gpuimage.camera.c_2
import jp.co.cyberagent.android.gpuimage.insfilter.GPUImageFilterTools
import jp.co.cyberagent.android.gpuimage.opengl.Rotation

class FilterCameraView(private val activity: Activity) : BaseView(), FilterAdapter.OnFilterSelectedListener {

    private val gpuImageView by lazy { findViewById(R.id.gpu_image_view) as GPUImageView }

    private val cameraLoader by lazy {
        // Below Lollipop the c_2 loader is used, otherwise Camera2Loader; the choice is made on
        // first access and then kept.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) c_2(activity)
        else Camera2Loader(activity)
    }

    /**
     * Stays null until a filter is selected, so slider moves before that reach only gpuImageView.
     */
    private var gpuFilterHelper: GPUImageFilterTools.b_2? = null

    /**
     * Type of the filter last installed by onFilterSelected, compared there to skip repeats.
     */
    private var currentFilterType: GPUImageFilterTools.FilterType? = null

    private val beautySeekBar by lazy { findViewById(R.id.beauty_seek_bar) as AppCompatSeekBar }

    private val filterRecycler by lazy { findViewById(R.id.filter_recycler) as RecyclerView }

    private val filterAdapter = FilterAdapter()

    private val ratioView by lazy { findViewById(R.id.iv_ratio) as RatioImageView }

    private val flashView by lazy { findViewById(R.id.view_flash_light) as ImageView }

    override fun getLayoutId2(): Int {
        return R.layout.activity_filter_camera
    }

    override fun onViewInflated() {
        initCamera()
        initFilterList()
        ratioView.setOnRatioSelectedListener {
            applyAspectRatio(it)
        }
        beautySeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                Logger.debug("progress" + progress)
                // Progress is divided by 100 for the view, so 50 becomes 0.5f, while the helper
                // gets the raw 50.
                val intensity = progress / 100f
                gpuImageView.k(intensity)
                gpuFilterHelper?.a(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
    }

    private fun launchEditor(uri: Uri) {
        val intent = Intent(activity, ImageEditActivity::class.java)
        // The editor gets a one-element list of URIs and delete_input_file set to true; finishing
        // afterwards removes the camera screen from the back stack.
        intent.putExtra("extra_image_uris", arrayListOf(uri))
        intent.putExtra("delete_input_file", true)
        activity.startActivity(intent)
        activity.finish()
    }

    /**
     * 拍照
     */
    fun takePhoto() {
        val path = "GPUImage"
        // The name is the current time in milliseconds plus .jpg under the GPUImage path; the
        // callback receives the resulting Uri and opens the editor.
        val fileName = System.currentTimeMillis().toString() + ".jpg"
        gpuImageView.j(path, fileName) {
            launchEditor(it)
        }
    }

    /**
     * 展示美颜带
     */
    fun showBeautyBar() {
        beautySeekBar.visibility = View.VISIBLE
        // The beauty bar and filter list are kept exclusive: showing one hides the other, and the
        // Boolean from the hide call is ignored.
        hideFilterList()
    }

    /**
     * 展示滤镜列表
     */
    fun showFilterList() {
        filterRecycler.visibility = View.VISIBLE
        hideBeautyBar()
    }

    /**
     * 摄像头切换
     */
    fun switchCamera() {
        cameraLoader.f()
        // Orientation is recomputed right after f, so the GPU image uses the values the loader
        // reports after the switch.
        updateGpuImageOrientation()
    }

    /**
     * 闪光灯
     */
    fun updateFlashIcon() {
        val flashOn = cameraLoader.g()
        // A true result from g shows the flashlight icon; false shows the no-flashlight icon.
        flashView.setImageResource(if (flashOn) {
            R.drawable.ic_camera_flashlight
        } else {
            R.drawable.ic_camera_no_flashlight
        })
    }

    /**
     * 方向
     */
    private fun updateGpuImageOrientation() {
        val sensorOrientation = cameraLoader.a()
        val rotation = toRotation(sensorOrientation)
        val isFrontCam = cameraLoader.c()

        var flipHorizontally = isFrontCam
        var flipVertically = false

        // Front camera frames flip horizontally only at NORMAL or ROTATION_180; at 90 or 270 the
        // flip moves to the vertical axis. For example, the front camera at 270 gives ROTATION_270
        // with flipVertically true, and a back camera at 90 gives ROTATION_90 with no flip.
        if (isFrontCam) {
            if (rotation != Rotation.NORMAL && rotation != Rotation.ROTATION_180) {
                flipHorizontally = false
                flipVertically = true
            }
        }
        gpuImageView.getGPUImage().z(rotation, flipHorizontally, flipVertically)
    }

    /**
     * Only 90, 180 and 270 map to a rotation; 0 and any other value, such as 360 or -90, give
     * NORMAL.
     */
    private fun toRotation(sensorOrientation: Int) = when (sensorOrientation) {
        90 -> Rotation.ROTATION_90
        180 -> Rotation.ROTATION_180
        270 -> Rotation.ROTATION_270
        else -> Rotation.NORMAL
    }

    /**
     * Comparing with the last selected filterType skips rebuilding the filter when the same type
     * is selected again.
     */
    override fun onFilterSelected(filterType: GPUImageFilterTools.FilterType) {
        // 不重复设置滤镜
        if (gpuImageView.getFilter() != null) {
            val filter = gpuImageView.getFilter()!!
            if (filterType == currentFilterType) {
                return
            }
        }

        // The first selection always gets here because no filter is set yet. The filter, its
        // helper and currentFilterType are replaced together, so later slider moves reach the new
        // helper.
        val adjuster = GPUImageFilterTools.b(activity, filterType)
        gpuImageView.setFilter(adjuster)
        gpuFilterHelper = GPUImageFilterTools.b_2(adjuster)
        currentFilterType = filterType
    }

    private fun hideBeautyBar(): Boolean {
        // Returns true only when the bar was visible and has now been hidden.
        if (beautySeekBar.visibility != View.VISIBLE) {
            return false
        }
        beautySeekBar.visibility = View.GONE
        return true
    }

    private fun hideFilterList(): Boolean {
        if (filterRecycler.visibility != View.VISIBLE) {
            return false
        }
        filterRecycler.visibility = View.GONE
        return true
    }

    /////////////////////////////////////////////////////////////////////////////////////
    //
    // Init
    //
    /////////////////////////////////////////////////////////////////////////////////////

    private fun initCamera() {
        // Each frame from e passes its data and size straight to gpuImageView.l; rotation and
        // flips are then set from the loader before continuous rendering starts.
        cameraLoader.e { data, width, height ->
            gpuImageView.l(data, width, height)
        }
        gpuImageView.setRotation(toRotation(cameraLoader.a()))
        updateGpuImageOrientation()
        gpuImageView.setRenderMode(GPUImageView.RENDERMODE_CONTINUOUSLY)
    }

    private fun initFilterList() {
        val linearLayoutManager = LinearLayoutManager(activity)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        filterRecycler.layoutManager = linearLayoutManager
        // The adapter reports taps to this view, which is how onFilterSelected is reached.
        filterAdapter.setOnFilterSelectedListener(this)
        filterRecycler.adapter = filterAdapter
    }

    fun syncPreviewSizeOnPause() {
        val targetView = gpuImageView
        // A laid-out view with no pending layout passes its size to d at once. Otherwise the next
        // layout change supplies the size, and the listener removes itself first, so d runs once
        // per call.
        if (ViewCompat.isLaidOut(targetView) && !targetView.isLayoutRequested) {
            cameraLoader.d(targetView.width, targetView.height)
        } else {
            targetView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int,
                                            bottom: Int, oldLeft: Int, oldTop: Int,
                                            oldRight: Int, oldBottom: Int) {
                    targetView.removeOnLayoutChangeListener(this)
                    cameraLoader.d(v.width, v.height)
                }
            })
        }
    }

    fun syncPreviewSizeOnResume() {
        val targetView = gpuImageView
        // Uses the same logic as the pause variant: the current size if already laid out,
        // otherwise the size from the next layout change.
        if (ViewCompat.isLaidOut(targetView) && !targetView.isLayoutRequested) {
            cameraLoader.d(targetView.width, targetView.height)
        } else {
            targetView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int,
                                            bottom: Int, oldLeft: Int, oldTop: Int,
                                            oldRight: Int, oldBottom: Int) {
                    targetView.removeOnLayoutChangeListener(this)
                    cameraLoader.d(v.width, v.height)
                }
            })
        }
    }

    private fun applyAspectRatio(aspectRatio: AspectRatio?) {
        // Null, or any ratio other than 3:4 and 4:3, falls back to 1:1.
        when(aspectRatio) {
            AspectRatio.RATIO_3_4 -> {
                gpuImageView.setRatio(GPUImageView.Ratio.Ratio34)
            }
            AspectRatio.RATIO_4_3 -> {
                gpuImageView.setRatio(GPUImageView.Ratio.Ratio43)
            }
            else -> {
                gpuImageView.setRatio(GPUImageView.Ratio.Ratio11)
            }
        }

    }
}
