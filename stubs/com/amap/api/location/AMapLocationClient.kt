// Stand-in for the AMap location SDK (com.amap.api:location, not served): one fix per start, the position a test sets.
package com.amap.api.location

import android.content.Context
import android.os.Handler
import android.os.Looper

class AMapLocationClient(val context: Context) {
    private var option = AMapLocationClientOption()
    private var listener: AMapLocationListener? = null

    fun setLocationOption(option: AMapLocationClientOption) {
        this.option = option
    }

    fun setLocationListener(listener: AMapLocationListener) {
        this.listener = listener
    }

    /** Reports the set position (or error 12, no fix) on the main thread, as the SDK does after starting. */
    fun startLocation() {
        // The option is ignored, so each start gives exactly one fix even when isOnceLocation is
        // false, where the SDK keeps reporting every interval.
        starts++
        Handler(Looper.getMainLooper()).post {
            listener?.onLocationChanged(position?.copy() ?: AMapLocation(errorCode = 12))
        }
    }

    fun stopLocation() {}

    fun onDestroy() {
        listener = null
    }

    companion object {
        /** The position that the next fix reports; null: no fix. */
        @Volatile
        var position: AMapLocation? = null

        /** How many fixes were asked for. */
        @Volatile
        var starts = 0
    }
}
