// Stand-in for the AMap location SDK (com.amap.api:location, not served): a fix; errorCode 0 is a good one.
package com.amap.api.location

data class AMapLocation(
    var longitude: Double = 0.0,
    var latitude: Double = 0.0,
    var city: String = "",
    var district: String = "",
    var errorCode: Int = 0
)
