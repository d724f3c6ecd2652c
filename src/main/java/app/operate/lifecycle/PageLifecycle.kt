/*
 * Three no-argument lifecycle hooks that implementers must all provide; nothing here enforces
 * their call order.
 */
package app.operate.lifecycle

interface PageLifecycle {
    fun start()
    fun stop()
    fun destory()
}
