/*
 * Shows a pull-to-refresh header with a status title and an animated image, built from the
 * new_main_page_refresh_header layout. The constructor reads ClassicsHeader styled attributes for
 * finish duration, spinner style, title size, colours and per-state texts, falling back to the
 * companion defaults, then calls loadImage. loadImage reads per-account preferences for an SUV
 * flag and a car image URL and picks either the ScrollLoadingDrawable or a RefreshHeaderDrawable,
 * resizing the image view for the latter. onStateChanged and onFinish swap the title text and
 * start or stop the current drawable as the refresh layout changes state, and updateCarImage
 * writes new preferences and reloads the image.
 */
package cn.briletia.martin.widget.smartpulltorefresh

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.briletia.account.model.session.AccountManager
import cn.briletia.common.AppContext
import cn.briletia.common.prefs.PrefKeys
import cn.briletia.common.prefs.PreferenceUtils
import cn.briletia.common.util.ScreenUtils
import cn.briletia.common.util.StringUtils
import cn.briletia.martin.R
import cn.briletia.martin.widget.loading.AnimatedDrawableBase
import cn.briletia.martin.widget.loading.RefreshHeaderDrawable
import cn.briletia.martin.widget.loading.ScrollLoadingDrawable

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.constant.SpinnerStyle
import com.scwang.smart.refresh.layout.util.SmartUtil

class NewMainPageRefreshHeader @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ClassicRefershHeader<NewMainPageRefreshHeader>(context, attrs, defStyle) {
    companion object {
        private var defaultTextPulling: String =  "下拉刷新"
        private var defaultTextRefreshing: String =  "正在刷新中..."
        private var defaultTextLoading: String =  "正在加载... "
        private var defaultTextRelease: String =  "释放立即刷新"
        private var defaultTextFinish: String =  "刷新完成"
        private var defaultTextFailed: String =  "刷新失败"
        private var defaultTextSecondary: String =  "松手有惊喜"
    }

    /**
     * The keys are built from the account key when the header is constructed, so each account has
     * its own SUV flag and image URL, and a header keeps the keys of the account active at its
     * creation.
     */
    private val suvKey = PrefKeys.registerKey(AccountManager.getInstance().getAccountKey() + "_key_is_suv")
    private val carImageUrlKey = PrefKeys.registerKey(AccountManager.getInstance().getAccountKey() + "_key_car_image_url")

    /**
     * Per-state texts set once in init: each is the styled attribute when present, otherwise the
     * matching companion default.
     */
    protected var mTextPulling: String? = null
    protected var mTextRefreshing: String? = null
    protected var mTextLoading: String? = null
    protected var mTextRelease: String? = null
    protected var mTextFinish: String? = null
    protected var mTextFailed: String? = null
    protected var mTextSecondary: String? = null

    /**
     * Image view size in pixels: it starts from the 18dp and 12dp dimensions, and loadImage
     * recomputes imageWidth whenever a car image URL is stored.
     */
    private var imageWidth  = 0
    private var imageHeight = 0
    private var imageView: ImageView? = null
    private var maskView: View? = null
    private var defaultDrawable: ScrollLoadingDrawable? = null
    /**
     * The drawable currently shown, pointing at either defaultDrawable or carDrawable; it is what
     * the state callbacks start and stop.
     */
    private var imageDrawable: AnimatedDrawableBase? = null
    private var carDrawable: RefreshHeaderDrawable? = null

    private var carImageUrl: String? = null
    private var isSuv = false

    init {
        // Inflating must come first because the findViewById calls below look up the title, image
        // and mask views inside this layout.
        View.inflate(context, R.layout.new_main_page_refresh_header, this)
        val title = findViewById<TextView>(R.id.tv_man)
        mTitleView = title

        val ta = context.obtainStyledAttributes(
            attrs, R.styleable.ClassicsHeader
        )

        val bottomMarginWrap: Int =
            ta.getDimensionPixelSize(R.styleable.ClassicsHeader_srlTextTimeMarginTop, SmartUtil.dp2px(0f))
        val layoutParamsTemp =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParamsTemp.topMargin = bottomMarginWrap
        mFinishDuration = ta.getInt(
            R.styleable.ClassicsHeader_srlFinishDuration,
            mFinishDuration
        )
        // The styled integer is used directly as an index into SpinnerStyle.values, defaulting to
        // the current style's ordinal.
        mSpinnerStyle = SpinnerStyle.values[ta.getInt(
            R.styleable.ClassicsHeader_srlClassicsSpinnerStyle,
            mSpinnerStyle.ordinal
        )]
        if (ta.hasValue(R.styleable.ClassicsHeader_srlTextSizeTitle)) {
            mTitleView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                ta.getDimensionPixelSize(
                    R.styleable.ClassicsHeader_srlTextSizeTitle,
                    SmartUtil.dp2px(16f)
                ).toFloat()
            )
        }
        if (ta.hasValue(R.styleable.ClassicsHeader_srlPrimaryColor)) {
            super.setPrimaryColor(
                ta.getColor(
                    R.styleable.ClassicsHeader_srlPrimaryColor,
                    0
                )
            )
        }
        if (ta.hasValue(R.styleable.ClassicsHeader_srlAccentColor)) {
            setTitleColor(
                ta.getColor(
                    R.styleable.ClassicsHeader_srlAccentColor,
                    0
                )
            )
        }

        this.mTextPulling = if (ta.hasValue(R.styleable.ClassicsHeader_srlTextPulling)) ta.getString(
            R.styleable.ClassicsHeader_srlTextPulling
        ) else defaultTextPulling
        this.mTextLoading =
            if (ta.hasValue(R.styleable.ClassicsHeader_srlTextLoading)) ta.getString(
                R.styleable.ClassicsHeader_srlTextLoading
            ) else defaultTextLoading
        this.mTextRelease =
            if (ta.hasValue(R.styleable.ClassicsHeader_srlTextRelease)) ta.getString(
                R.styleable.ClassicsHeader_srlTextRelease
            ) else defaultTextRelease
        this.mTextFinish =
            if (ta.hasValue(R.styleable.ClassicsHeader_srlTextFinish)) ta.getString(
                R.styleable.ClassicsHeader_srlTextFinish
            ) else defaultTextFinish
        this.mTextFailed =
            if (ta.hasValue(R.styleable.ClassicsHeader_srlTextFailed)) ta.getString(
                R.styleable.ClassicsHeader_srlTextFailed
            ) else defaultTextFailed
        this.mTextSecondary =
            if (ta.hasValue(R.styleable.ClassicsHeader_srlTextSecondary)) ta.getString(
                R.styleable.ClassicsHeader_srlTextSecondary
            ) else defaultTextSecondary

        this.mTextRefreshing =
            if (ta.hasValue(R.styleable.ClassicsHeader_srlTextRefreshing)) ta.getString(
                R.styleable.ClassicsHeader_srlTextRefreshing
            ) else defaultTextRefreshing
        // Every attribute is read before this point, because the TypedArray must not be used after
        // recycle.
        ta.recycle()


        // The layout editor shows the refreshing text; at runtime the header starts with the
        // pulling text.
        mTitleView.text = if (this.isInEditMode()) mTextRefreshing else mTextPulling

        imageWidth =  resources.getDimension(R.dimen.dims_18dp).toInt()
        imageHeight = resources.getDimension(R.dimen.dims_12dp).toInt()
        imageView = findViewById<ImageView>(R.id.iv_car)
        maskView = findViewById<View>(R.id.v_mask)
        // Created before loadImage so that a blank URL has a drawable to fall back on.
        defaultDrawable = ScrollLoadingDrawable(AppContext.getContext())
        loadImage()
    }

    /**
     * Requires imageView to have been found and its layout params to be FrameLayout.LayoutParams;
     * otherwise the !! or the cast throws.
     */
    private fun updateImageSize() {
        val imageView = imageView!!
        val lp = imageView.layoutParams as FrameLayout.LayoutParams
        lp.width = imageWidth
        lp.height = imageHeight
        // With adjustViewBounds off, the view keeps exactly the size set here instead of following
        // the drawable's aspect ratio.
        imageView.adjustViewBounds = false
        imageView.layoutParams = lp
    }

    /**
     * Reads both preferences on every call, so it reflects the latest values written by
     * updateCarImage. A blank URL selects the default drawable and leaves the size as it was;
     * otherwise carDrawable is reused or created, loaded, and the view width is fitted to it.
     */
    private fun loadImage() {
        isSuv = PreferenceUtils.getBoolean(suvKey)
        carImageUrl = PreferenceUtils.getString(carImageUrlKey)
        if (StringUtils.isBlank(carImageUrl)) {
            imageDrawable = defaultDrawable
            updateImageDrawable()
        } else {
            if (carDrawable == null) {
                carDrawable =  RefreshHeaderDrawable(AppContext.getContext())
            }
            carDrawable!!.loadImage(isSuv, carImageUrl)
            // Width starts at 7/12 of the screen and is narrowed to keep the drawable's ratio at
            // imageHeight: on a 1080px screen with imageHeight 36 the cap is 630, and a 200 by 100
            // drawable (ratio 2.0 < 630/36 = 17.5) gives width 72.
            imageWidth = (ScreenUtils.getScreenWidth(AppContext.getContext()) * 7.0f / 12.0f).toInt()
            val ratio = carDrawable!!.intrinsicWidth * 1.0f / carDrawable!!.intrinsicHeight
            if (ratio < imageWidth * 1.0f / imageHeight) {
                imageWidth = (imageHeight * ratio).toInt()
            }
            updateImageSize()
            imageDrawable = carDrawable
            updateImageDrawable()
        }
    }

    private fun updateImageDrawable() {
        // Car images are aligned to the end of the view, while the default loading drawable is
        // centred.
        imageView?.scaleType = if (imageDrawable is RefreshHeaderDrawable) ImageView.ScaleType.FIT_END else ImageView.ScaleType.FIT_CENTER
        imageView?.setImageDrawable(imageDrawable)
        // Starting here means the animation runs as soon as the image is loaded, not only once a
        // pull begins.
        imageDrawable?.start()
    }

    /**
     * Sets the finish or failed text, then passes the superclass result back to the refresh layout
     * unchanged.
     */
    override fun onFinish(layout: RefreshLayout, success: Boolean): Int {
        var ret = 0
        if (success) {
            mTitleView.text = mTextFinish//完成|成功|失败
            ret = super.onFinish(layout, success)
        } else {
            mTitleView.text = mTextFailed//完成|成功|失败
            ret = super.onFinish(layout, success)
        }
        return ret
    }

    /**
     * 开始下拉|正在刷新|正在加载|释放刷新
     */
    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        // None stops the current drawable and PullDownToRefresh starts it again, both showing the
        // pulling text. Any state not listed leaves the title as it is.
        when (newState) {
            RefreshState.None -> {
                imageDrawable?.stop()
                mTitleView.text = mTextPulling
            }
            RefreshState.PullDownToRefresh -> {
                imageDrawable?.start()
                mTitleView.text = mTextPulling
            }
            RefreshState.Refreshing,
            RefreshState.RefreshReleased ->
            {
                mTitleView.text = mTextRefreshing
            }
            RefreshState.ReleaseToRefresh -> {
                mTitleView.text = mTextRelease
            }
            RefreshState.ReleaseToTwoLevel ->
                mTitleView.text = mTextSecondary
            RefreshState.Loading ->
                mTitleView.text = mTextLoading
            else -> {
            }
        }
    }

    /**
     * Hides the mask when hidden is true, stores the SUV flag, and stores the URL or removes it
     * when blank, so that loadImage falls back to the default drawable; the image is then reloaded
     * right away.
     */
    fun updateCarImage(hidden: Boolean, suv: Boolean, url: String?) {
        maskView?.visibility = if (hidden) View.GONE else View.VISIBLE

        PreferenceUtils.putBoolean(suvKey, suv)
        if (StringUtils.isBlank(url))
            PreferenceUtils.remove(carImageUrlKey)
        else
            PreferenceUtils.putString(carImageUrlKey, url)
        loadImage()
    }
}
