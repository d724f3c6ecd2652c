/*
 * Clears ShoesReawrdLiveData whenever an ExchangeDialog reports that it was dismissed.
 */
package com.weldeza.module.walk.component

import component.ExchangeDialog
import livedata.ShoesReawrdLiveData

class ExchangeDismissListener: ExchangeDialog.OnDismissListener {
    override fun onDismiss() {
        ShoesReawrdLiveData.clear()
    }
}
