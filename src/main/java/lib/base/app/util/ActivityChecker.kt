/*
 * Treats a null, finishing or destroyed activity as not alive; all three checks must pass.
 */
package lib.base.app.util

import android.app.Activity

/** Whether an activity can still show something: there, not finishing, not destroyed. */
object ActivityChecker {
    fun isAlive(activity: Activity?) = activity != null && !activity.isFinishing && !activity.isDestroyed
}
