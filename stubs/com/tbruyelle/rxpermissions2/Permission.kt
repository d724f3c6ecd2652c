// Stand-in for RxPermissions (JitPack only): the answer for one permission.
package com.tbruyelle.rxpermissions2

class Permission(val name: String, val granted: Boolean, val shouldShowRequestPermissionRationale: Boolean = false)
