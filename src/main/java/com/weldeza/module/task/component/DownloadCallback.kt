/*
 * A do-nothing callback for code that expects a no-argument function.
 */
package com.weldeza.module.task.component

object DownloadCallback : () -> Unit {
    override fun invoke() {
        // no-op
    }
}
