/*
 * A Glide target that, once a drawable finishes loading, sets that same drawable instance as the
 * background of every view passed to the constructor.
 */
package com.weldeza.module.walk.component

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

class BackgroundDrawableTarget(private val views: Array<out View>): SimpleTarget<Drawable>() {
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        views.forEach {
            it.background = resource
        }
    }

}
