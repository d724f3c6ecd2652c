/*
 * Builds a two-stage scale animation for a view: the view first grows from zero to full size, then
 * pulses between full and 90 percent size without end. createAnimators starts the grow stage
 * itself. ReverseEndListener starts the pulse stage only when the grow stage ends without being
 * cancelled. Both sets are returned so the caller can cancel or pause them later.
 */
package app.support

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import lib.base.common.log.Logger

object ReverseButtonAnim {

    /**
     * Only logs pause and resume events of the grow stage's scaleY animator.
     */
    class PauseLogListener : Animator.AnimatorPauseListener {

        override fun onAnimationPause(animation: Animator?) {
            Logger.log("animator ReverseButtonAnimUtils onAnimationPause")
        }

        override fun onAnimationResume(animation: Animator?) {
            Logger.log("animator ReverseButtonAnimUtils onAnimationResume")
        }

    }

    /**
     * Chains the pulse stage after the grow stage. Android calls onAnimationEnd after
     * onAnimationCancel, so the cancelled flag is what keeps a cancelled grow stage from starting
     * the pulse.
     */
    class ReverseEndListener(
        private val animatorSet: AnimatorSet,
        private val animatorX: ObjectAnimator,
        private val animatorY: ObjectAnimator
    ) : Animator.AnimatorListener {

        private var cancelled = false

        override fun onAnimationEnd(animation: Animator) {
            if (cancelled) return
            animatorSet.play(animatorX).with(animatorY)
            animatorSet.start()
        }

        override fun onAnimationRepeat(animation: Animator) {
        }

        override fun onAnimationCancel(animation: Animator) {
            cancelled = true
        }

        override fun onAnimationStart(animation: Animator) {
            // The flag is cleared on each start, so a restarted grow stage can chain the pulse
            // again.
            cancelled = false
        }
    }

    fun createAnimators(view: View?, duration: Long = 750): List<Animator> {

        val animators = ArrayList<Animator>(4)

        val animatorSet = AnimatorSet()

        val roAnimatorX = ObjectAnimator.ofFloat(view, "scaleX", 0.0f, 1.0f)

        val roAnimatorY = ObjectAnimator.ofFloat(view, "scaleY", 0.0f, 1.0f).also {
            it.addPauseListener(PauseLogListener())
        }

        // A set's duration is applied to every child, so both grow animators run for 1000 ms.
        animatorSet.duration = 1000


        val reverseSet = AnimatorSet()

        val animatorX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.9f)

        val animatorY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.9f)

        // Once the pulse set plays them, each pulse animator runs 750 ms per direction.
        reverseSet.duration = 750

        // With REVERSE mode and INFINITE repeats, each animator swings from 1.0 to 0.9 and back
        // again until it is cancelled.
        animatorX.repeatMode = ValueAnimator.REVERSE
        animatorY.repeatMode = ValueAnimator.REVERSE

        animatorX.repeatCount = ValueAnimator.INFINITE
        animatorY.repeatCount = ValueAnimator.INFINITE

        // Index 0 holds the pulse set and index 1 the grow set; callers that pick animators by
        // position depend on this order.
        animators.add(reverseSet)

        animatorSet.addListener(ReverseEndListener(reverseSet, animatorX, animatorY))

        animatorSet.play(roAnimatorX).with(roAnimatorY)
        animatorSet.start()

        animators.add(animatorSet)

        return animators
    }

    fun stopAnimation(view: View?) {
        // Does nothing when view is null.
        view?.clearAnimation()
    }

}
