/*
 * Starts a scale pulse on a view and returns its animators so the caller can pause or cancel them.
 */
package tools

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.View

object AnimUtils {
    /** A gentle endless pulse of the view; the animators are returned so they can be paused. */
    fun scale(view: View?): Collection<Animator> {
        // A null view gives an empty list, so callers can iterate the result without a null check.
        if (view == null) return emptyList()
        val pulse = ObjectAnimator.ofPropertyValuesHolder(
            view,
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.08f, 1f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.08f, 1f)
        ).apply {
            duration = 1200
            // Runs until the caller cancels or pauses the returned animator.
            repeatCount = ObjectAnimator.INFINITE
            start()
        }
        return listOf(pulse)
    }
}
