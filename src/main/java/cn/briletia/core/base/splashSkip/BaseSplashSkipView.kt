package cn.briletia.core.base.splashSkip

import android.content.Context
import android.view.View
import android.view.ViewGroup

/**
 * 跳过按钮需要复写 onCreateSkipView时，返回View 但是不能设置点击事件
 */
abstract class BaseSplashSkipView {

    /**
     * Build only the view here. Its size and position come from getLayoutParams.
     */
    abstract fun onCreateSkipView(context: Context): View


    /**
     *
     * @return ViewGroup.LayoutParams  用于跳过View的 params
     */
    abstract fun getLayoutParams():ViewGroup.LayoutParams

    /**
     *
     * @param  time
     * @return void  用于设置文案等
     */
    open fun handleTime(time: Int) {

    }
}
