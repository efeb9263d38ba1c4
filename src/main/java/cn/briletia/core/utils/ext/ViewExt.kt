package cn.briletia.core.utils.ext

import android.view.View

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun visible(vararg views: View?) {
    views.forEach { it?.visible() }
}

fun gone(vararg views: View?) {
    views.forEach { it?.gone() }
}
