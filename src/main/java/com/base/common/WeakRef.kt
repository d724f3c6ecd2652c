/*
 * Property delegate that keeps an activity weakly and reads back null once it has been collected
 * or destroyed.
 */
package com.base.common

import androidx.appcompat.app.AppCompatActivity
import kotlin.reflect.KProperty

class WeakRef<T>(initializer: () -> T?) {
    private var ref = java.lang.ref.WeakReference(initializer.invoke())

    // Yields null once the referenced activity has been destroyed
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        val t = ref.get() ?: return null
        // The referent is cast to AppCompatActivity, so T must be that class or a subclass, or
        // reading fails with ClassCastException.
        return when ((t as AppCompatActivity).isDestroyed) {
            true -> null
            else -> ref.get()
        }
    }
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        ref = java.lang.ref.WeakReference(value)
    }

    constructor() : this({ null })
}
