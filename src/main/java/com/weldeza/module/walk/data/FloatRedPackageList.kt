/*
 * A status and an optional list of positioned coin packages with pictures.
 */
package com.weldeza.module.walk.data

data class FloatRedPackageList(val status: Int = 0, val list: List<FloatRedPackage>? = null)

data class FloatRedPackage(val position: Int = 0, val img: String = "", val coin: Int = 0, val is_get: Int = 0)
