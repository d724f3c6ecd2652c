// Stand-in for the image picker (com.lzy.imagepicker, not served): the picker's settings.
package com.lzy.imagepicker

import com.lzy.imagepicker.loader.ImageLoader

class ImagePicker private constructor() {
    var imageLoader: ImageLoader? = null
    var cropEnabled = false
    var multiModeEnabled = false
    var showCameraEnabled = true
    var saveRectangleEnabled = false

    fun setCrop(crop: Boolean) { cropEnabled = crop }
    fun setMultiMode(multi: Boolean) { multiModeEnabled = multi }
    fun setShowCamera(show: Boolean) { showCameraEnabled = show }
    fun setSaveRectangle(save: Boolean) { saveRectangleEnabled = save }

    companion object {
        const val RESULT_CODE_ITEMS = 1004
        const val EXTRA_RESULT_ITEMS = "extra_result_items"
        private val instance = ImagePicker()
        @JvmStatic
        fun getInstance() = instance
    }
}
