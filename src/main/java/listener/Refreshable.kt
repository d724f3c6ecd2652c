/*
 * Declares one refresh callback for components that can reload themselves.
 */
package listener

/**
 * 可刷新
 */
interface Refreshable {

    fun refresh()
}
