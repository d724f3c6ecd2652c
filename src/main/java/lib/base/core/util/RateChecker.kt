/*
 * Reads the status bar height in pixels from the platform's own dimension resources.
 */
package lib.base.core.util

import android.content.res.Resources

/** Screen measures that the fragments lay themselves out by. */
object RateChecker {
    fun statusBarHeight(): Int {
        val resources = Resources.getSystem()
        // getIdentifier returns 0 when the resource is absent, so the height falls back to 0
        // instead of throwing.
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }
}
