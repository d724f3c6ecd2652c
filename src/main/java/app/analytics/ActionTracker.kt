/*
 * Holds a single action-tracking entry point that takes an action string.
 */
package app.analytics

object ActionTracker {

    /**
     * 动作埋点，当前为空实现
     */
    fun trackAction(act: String) {
    }

}
