// Stand-in for the QQ Connect SDK's Tencent entry point (not on Maven Central): no QQ client here, so a share reports cancel.
package com.tencent.tauth

import android.app.Activity
import android.content.Context
import android.os.Bundle

class Tencent private constructor(val appId: String) {
    fun shareToQQ(activity: Activity?, params: Bundle, listener: IUiListener?) {
        listener?.onCancel()
    }

    companion object {
        @JvmStatic
        fun createInstance(appId: String, context: Context): Tencent = Tencent(appId)
    }
}
