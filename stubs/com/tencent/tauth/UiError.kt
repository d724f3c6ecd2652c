// Stand-in for the QQ Connect SDK's UiError (not on Maven Central).
package com.tencent.tauth

class UiError(@JvmField val errorCode: Int, @JvmField val errorMessage: String?, @JvmField val errorDetail: String?)
