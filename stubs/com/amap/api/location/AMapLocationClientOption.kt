// Stand-in for the AMap location SDK (com.amap.api:location, not served): the request options.
package com.amap.api.location

class AMapLocationClientOption {
    var isNeedAddress = false
    var locationMode = AMapLocationMode.Hight_Accuracy
    var interval = 2000L
    var isOnceLocation = false

    enum class AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }
}
