/*
 * Immutable wrapper carrying a single integer dialog style code.
 */
package com.weldeza.module.walk.data

data class YunKongDialogStyle(val dialog_style: Int)
