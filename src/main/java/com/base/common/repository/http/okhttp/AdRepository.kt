/*
 * Fills only values that are still empty or unset, so anything the caller set wins.
 */
package com.base.common.repository.http.okhttp

import com.base.common.repository.http.HostConfigRegistry
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Fills in what a request left unset from the client's shared defaults: base URL, timeout,
 * default headers, and the cache key registered for its host.
 */
object AdRepository {
    fun register(defaults: DefaultRequestConfig, wrap: CustomOkHttp.RequestWrapper) {
        if (wrap.baseUrl.isEmpty()) wrap.baseUrl = defaults.baseUrl
        // A timeout of zero or less counts as unset.
        if (wrap.timeout <= 0L) wrap.timeout = defaults.timeout
        // Default headers are added only under names the request does not already have.
        defaults.headers.forEach { (name, value) ->
            if (!wrap.headers.containsKey(name)) wrap.headers[name] = value
        }
        if (wrap.cacheKey.isEmpty()) {
            // Uses the host part of the final base URL, without scheme, port or path. An
            // unparsable URL leaves the cache key empty.
            val host = wrap.baseUrl.toHttpUrlOrNull()?.host ?: return
            HostConfigRegistry.hostConfigs()[host]?.let { wrap.cacheKey = it.cacheKey }
        }
    }
}
