/*
 * Implementations decide on each call; the interface itself holds no state.
 */
package com.base.common.util

/** Asked by DialogPool before it shows a queued dialog. */
interface ShowChecker {
    fun canShow(): Boolean
}
