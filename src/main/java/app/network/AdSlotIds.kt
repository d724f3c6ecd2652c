/*
 * Keeps the string keys of ad slots in one place, so each placement is requested under the same
 * key everywhere it is shown.
 */
package app.network

/**
 * Every member is a const val, so the compiler inlines each string at its use sites, and a changed
 * value reaches only recompiled callers.
 */
object AdSlotIds {
    const val YUNKONG_DIALOG_SLOT = "app_yunkongpop_dialog"
    const val YUNKONG_VIDEO_SLOT = "app_yunkongpop_video"
    const val YUNKONG_INTERSTITIAL_SLOT = "app_yunkongpop_chaping"
    const val JIANCE_INTERSTITIAL_SLOT = "app_jiance_chaping"
    const val JIANCE_DIALOG_SLOT = "app_jiance_dialog"
    const val JIANCE_VIDEO_SLOT = "app_jiance_video"
    const val CLOSE_DIALOG3_SLOT = "app_close_dialog3"
    const val CLOSE_VIDEO_SLOT = "app_close_video"
    const val WEATHER_DIALOG_SLOT = "app_tianqi_dialog"
    const val REDPACKET_INTERSTITIAL_SLOT = "app_redpacket_chaping"
    const val REDPACKET1_VIDEO_SLOT = "app_redpacket1_video"
    const val JINGCAI_DIALOG4_SLOT = "app_jingcai_dialog4"
    const val YUNKONG_POP1_DIALOG_SLOT = "app_yunkongpop1_dialog"
    const val REDPACKET_DIALOG_SLOT = "app_redpacket_dialog"
}
