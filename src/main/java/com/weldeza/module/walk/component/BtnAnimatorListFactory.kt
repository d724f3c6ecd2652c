/*
 * Supplies a new empty ArrayList of animators on each invocation.
 */
package com.weldeza.module.walk.component

import android.animation.Animator

object BtnAnimatorListFactory : () -> ArrayList<Animator>{
    override fun invoke(): ArrayList<Animator> {
        return ArrayList()
    }
}
