/*
 * A shared ValueCallback for WebView calls whose Boolean result is ignored.
 */
package com.weldeza.module.task.component

import android.webkit.ValueCallback

object EmptyBooleanCallback : ValueCallback<Boolean> {
    override fun onReceiveValue(value: Boolean?) {
    }
}
