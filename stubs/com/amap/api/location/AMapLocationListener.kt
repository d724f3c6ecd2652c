// Stand-in for the AMap location SDK (com.amap.api:location, not served): the fix callback.
package com.amap.api.location

fun interface AMapLocationListener {
    fun onLocationChanged(location: AMapLocation?)
}
