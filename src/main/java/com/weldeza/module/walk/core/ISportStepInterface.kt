/*
 * A client calls asInterface on the service's binder. It gets the Stub itself only when
 * queryLocalInterface finds it, which means the same process; a null binder or no local match
 * gives null.
 */
package com.weldeza.module.walk.core

import android.os.Binder
import android.os.IBinder
import android.os.IInterface

/** The step service's binder: today's counted steps, the day's base from the server, a listener. */
interface ISportStepInterface : IInterface {
    fun getCurrentTimeSportStep(): Int
    fun setInitStep(step: Long)
    fun setWalkReceiveNotify(listener: IWalkStepListener?)

    abstract class Stub : Binder(), ISportStepInterface {
        init {
            // Registers the stub under DESCRIPTOR, which is what lets queryLocalInterface return
            // it.
            attachInterface(this, DESCRIPTOR)
        }

        override fun asBinder(): IBinder = this

        companion object {
            private const val DESCRIPTOR = "com.weldeza.module.walk.core.ISportStepInterface"

            @JvmStatic
            fun asInterface(binder: IBinder?): ISportStepInterface? =
                binder?.queryLocalInterface(DESCRIPTOR) as? ISportStepInterface
        }
    }
}
