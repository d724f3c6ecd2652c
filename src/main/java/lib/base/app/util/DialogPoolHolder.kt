/*
 * Keeps one started DialogPool per name under a lock, with getPool and pool as aliases of get.
 * After removePool destroys a pool, the next get for that name starts a fresh one.
 */
package lib.base.app.util

import com.base.common.util.DialogPool

/** The app's dialog queues by name ("main", ...), each started when first asked for. */
object DialogPoolHolder {
    private val pools = mutableMapOf<String, DialogPool>()

    fun get(name: String): DialogPool = synchronized(pools) {
        pools.getOrPut(name) { DialogPool().apply { start() } }
    }

    fun getPool(name: String) = get(name)
    fun pool(name: String) = get(name)

    fun removePool(name: String) = synchronized(pools) { pools.remove(name)?.destroy() }
}
