/*
 * A feed item of type 2 that carries an ad view.
 */
package com.weldeza.module.walk.data

import android.view.View

class AdViewEntity : NewsAdBaseEntity() {
    var adView: View? = null
    override var type: Int = 2
}
