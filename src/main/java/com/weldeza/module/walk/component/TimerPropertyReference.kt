/*
 * Mutable property reference to a WalkFragment's timer, getting and setting it on the fragment
 * passed to the constructor.
 */
package com.weldeza.module.walk.component

import java.util.Timer
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class TimerPropertyReference (fragment: WalkFragment) : MutablePropertyReference0(fragment) {
    override fun get() = (receiver as WalkFragment).timer

    override fun set(value: Any?) {
        (receiver as WalkFragment).timer = value as Timer?
    }

    override fun getName(): String = ("timer")

    override fun getOwner(): KDeclarationContainer = (Reflection.getOrCreateKotlinClass(WalkFragment::class.java))

    /**
     * The JVM signature of the timer getter, which matches the name returned above.
     */
    override fun getSignature(): String = ("getTimer()Ljava/util/Timer;")
}
