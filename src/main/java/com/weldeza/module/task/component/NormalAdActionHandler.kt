/*
 * Runs the normal ad action chosen by type. Types 3 and 5 show the shared normal ad dialog's ad.
 * Type 6 passes 6 to the page callback and reloads the share QR code.
 */
package com.weldeza.module.task.component

import com.weldeza.module.task.viewmodel.GameViewModel

class NormalAdActionHandler(
    private val type: Int,
    private val view: ZmX5WebView,
    private val s: String,
    private val model: GameViewModel?
) : () -> Unit {
    override fun invoke() {
        // Any other type does nothing.
        when (type) {
            3 -> RRX5WebViewHelper.normalAdDialog.showAd()
            6 -> {
                view.callJsWithResult(s, type)
                // This step is skipped when no view model was given.
                model?.loadShareQrcode()
            }

            5 -> RRX5WebViewHelper.normalAdDialog.showAd()
        }
    }
}
