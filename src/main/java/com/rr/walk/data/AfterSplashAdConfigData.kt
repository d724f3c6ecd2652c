package com.rr.walk.data

/** The ad shown after the splash: is_show 1 shows it; ad_type 1 video, 2 interstitial, 3 dialog. */
data class AfterSplashAdConfigData(
    var is_show: Int = 0,
    var ad_type: Int = 0
)
