/*
 * Reports whether at least one second has passed since the previous call; each call resets the
 * timer, even one that returns false.
 */
package app.support

object ClickThrottle {

    private var lastClickTime = 0L
    private var intervalMillis = 1000

    fun isIntervalPassed(): Boolean {
        val currentTimeMillis = System.currentTimeMillis()
        val passed = (currentTimeMillis - lastClickTime) >= intervalMillis
        lastClickTime = currentTimeMillis
        return passed
    }

}
