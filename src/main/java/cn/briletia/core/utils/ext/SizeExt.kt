/*
 * Converts between dp and px by display density; dpToPx and px2dp read the application context's
 * metrics, while getDp uses system Resources and needs no Context.
 */
package cn.briletia.core.utils.ext

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue

/**
 * dp转换成px
 */
fun dpToPx(context: Context, dp: Int): Int {
    val resources: Resources = context.applicationContext.resources
    // toInt truncates the result: 3 dp at density 2.625 gives 7.875, so 7 px.
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp.toFloat(),
        resources.displayMetrics
    ).toInt()
}


/**
 * 按系统屏幕密度把dp转换成px
 */
fun getDp(dp: Float): Float {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp, Resources.getSystem().displayMetrics
    )
}


/**
 * 逆向计算dp值
 */
fun px2dp(context: Context, px: Int): Float {
    val scale: Float = context.applicationContext.resources.displayMetrics.density
    // Adding 0.5 before truncating rounds to nearest: 50 px at density 3 gives 16.67 + 0.5 =
    // 17.17, so 17.0.
    return (px / scale + 0.5f).toInt().toFloat()
}
