/*
 * Lists the gdtxaz event names for API apply, the install popup and the APK install result;
 * reportAction accepts such a name but has an empty body.
 */
package app.analytics

/**
 * gdtxaz 相关的埋点事件名。
 */
object GdtxazEvents {

    const val GDTXAZ_API_APPLY = "gdtxaz_api_apply"
    const val GDTXAZ_API_APPLY_SUCCESS = "gdtxaz_api_apply_success"
    const val GDTXAZ_INSTALLPOP_SHOW = "gdtxaz_installpop_show"
    const val GDTXAZ_INSTALLPOP_INSTALL_CLICK = "gdtxaz_installpop_install_click"
    const val GDTXAZ_INSTALLPOP_CANCEL_CLICK = "gdtxaz_installpop_cancel_click"
    const val GDTXAZ_INSTALLAPK_SUCCESS = "gdtxaz_installapk_success"
    const val GDTXAZ_INSTALLAPK_FAIL = "gdtxaz_installapk_fail"

    fun reportAction(act: String) {
    }
}
