/*
 * Shows a toast, and while the last one counts as live, later calls change its text instead of
 * creating another. A coroutine in AppScope clears the reference once 2 or 3.5 seconds have
 * passed, matching the short or long duration.
 */
package cn.briletia.core.utils

import android.content.Context
import android.widget.Toast
import androidx.annotation.MainThread
import cn.briletia.core.utils.ext.AppScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object ToastUtils {
    private const val SHORT_DELAY = 2000L // 2 seconds
    private const val LONG_DELAY = 3500L // 3.5 seconds
    private var mLastToast: Toast? = null

    @JvmOverloads
    @MainThread
    fun showToast(context: Context, content: String, duration: Int = Toast.LENGTH_SHORT) {
        when (mLastToast) {
            null -> Toast.makeText(context, content, duration).also {
                mLastToast = it
                it.show()
                AppScope.launch {
                    // A duration other than LENGTH_SHORT or LENGTH_LONG skips the delay, so the
                    // reference is cleared right away.
                    when (duration) {
                        Toast.LENGTH_SHORT -> delay(SHORT_DELAY)
                        Toast.LENGTH_LONG -> delay(LONG_DELAY)
                    }
                    mLastToast = null
                }
            }
            else -> mLastToast?.setText(content)
        }
    }
}
