/*
 * Stub is a Binder whose asBinder returns itself; an implementer supplies only onStepChanged.
 */
package com.weldeza.module.walk.core

import android.os.Binder
import android.os.IBinder
import android.os.IInterface

/** Told by the step service of each new count of today's steps. */
interface IWalkStepListener : IInterface {
    fun onStepChanged(step: Long)

    abstract class Stub : Binder(), IWalkStepListener {
        override fun asBinder(): IBinder = this
    }
}
