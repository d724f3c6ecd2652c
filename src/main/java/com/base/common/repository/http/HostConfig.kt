/*
 * A plain holder; AdRepository reads its cacheKey by host name.
 */
package com.base.common.repository.http

/** Settings kept per host: the cache key its requests use. */
class HostConfig {
    var host: String = ""
    var cacheKey: String = ""
}
