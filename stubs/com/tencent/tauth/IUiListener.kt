// Stand-in for the QQ Connect SDK's IUiListener (not on Maven Central).
package com.tencent.tauth

interface IUiListener {
    fun onComplete(response: Any?)
    fun onError(error: UiError?)
    fun onCancel()
}
