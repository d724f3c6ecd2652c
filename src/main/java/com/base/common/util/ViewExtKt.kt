@file:JvmName("ViewExtKt")

package com.base.common.util

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import com.bumptech.glide.Glide

fun View.gone() {
    visibility = View.GONE
}
fun View.inVisible() {
    visibility = View.INVISIBLE
}
fun View.visible() {
    visibility = View.VISIBLE
}

fun ImageView.load(resId: Int) {
    Glide.with(this).load(resId).into(this)
}

/**
 * The default callback still registers a listener; passing Rotation360Ignore skips it. Returns the
 * animator, which the caller ends or cancels when the view goes.
 */
fun View.rotation360(animationEndCallback: () -> Unit = Rotation360Default): ObjectAnimator {
    visibility = View.VISIBLE
    val animation= ObjectAnimator.ofFloat(this, "rotation", 0f, 360f)
    animation.duration = 5000
    // Repeats forever, so onAnimationEnd fires only when the caller ends or cancels the returned
    // animator.
    animation.repeatCount = ObjectAnimator.INFINITE
    animation.interpolator = LinearInterpolator()
    animation.start()

    // Compared by identity against the private sentinel object.
    if (animationEndCallback != Rotation360Ignore) {
        animation.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                animationEndCallback.invoke()
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }
        })
    }
    return animation
}
/**
 * Sentinels are distinct objects so callers' lambdas never match them by identity.
 */
private object Rotation360Default : () -> Unit { override fun invoke() {} }
private object Rotation360Ignore : () -> Unit { override fun invoke() {} }
