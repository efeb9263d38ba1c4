/*
 * Implements all three AnimationListener callbacks as empty methods, so a subclass overrides only
 * the ones it needs.
 */
package cn.briletia.core.nebulae.widget

import android.view.animation.Animation

open class SimpleAnimationListener : Animation.AnimationListener {
    override fun onAnimationRepeat(animation: Animation) {

    }

    override fun onAnimationEnd(animation: Animation) {

    }

    override fun onAnimationStart(animation: Animation) {

    }
}
