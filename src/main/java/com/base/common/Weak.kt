/*
 * Property delegate that holds its value only through a WeakReference, replaced on each
 * assignment.
 */
package com.base.common

import java.lang.ref.WeakReference
import kotlin.reflect.KProperty

class Weak<T>(initializer : () -> T?) {
    var reference : WeakReference<T> = WeakReference(initializer.invoke())
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        // Throws NullPointerException if the value was collected or never set; the no-argument
        // constructor starts with null.
        return reference.get()!!
    }
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        reference = WeakReference(value)
    }

    constructor() : this({ null })
}
