/*
 * A concurrent map, so hosts can be registered and looked up from any thread.
 */
package com.base.common.repository.http

import java.util.concurrent.ConcurrentHashMap

object HostConfigRegistry {
    private val configs: MutableMap<String, HostConfig> = ConcurrentHashMap()

    fun hostConfigs() = configs
}
