/*
 * Holds the blocked lists exactly as given; either may be null.
 */
package base.config

/** Actions ("act") and events (en → its blocked sub_en values) that ReportManager drops. */
class FilterConfig(
    private val blockedActions: List<String>? = null,
    private val blockedEvents: Map<String, List<String>>? = null,
) {
    fun getBlockedActions() = blockedActions
    fun getBlockedEvents() = blockedEvents
}
