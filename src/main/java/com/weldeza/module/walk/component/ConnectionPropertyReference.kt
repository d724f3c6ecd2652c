/*
 * Mutable property reference to a WalkFragment's connection field, reading and writing it on the
 * fragment captured as the receiver at construction.
 */
package com.weldeza.module.walk.component

import android.content.ServiceConnection
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class ConnectionPropertyReference (fragment: WalkFragment) : MutablePropertyReference0(fragment) {
    override fun get() = (receiver as WalkFragment).connection

    /**
     * The value is cast to a nullable ServiceConnection, so passing any other non-null type throws
     * ClassCastException.
     */
    override fun set(value: Any?) {
        (receiver as WalkFragment).connection = value as ServiceConnection?
    }

    override fun getName(): String = ("connection") 

    override fun getOwner(): KDeclarationContainer = (Reflection.getOrCreateKotlinClass(WalkFragment::class.java))

    override fun getSignature(): String = ("getConnection()Landroid/content/ServiceConnection;")
    
}
