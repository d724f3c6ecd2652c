// Stand-in for the image picker (com.lzy.imagepicker, not served): answers at once with the file set in nextPick.
package com.lzy.imagepicker.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem

class ImageGridActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val path = nextPick
        if (path == null) {
            setResult(RESULT_CANCELED)
        } else {
            setResult(ImagePicker.RESULT_CODE_ITEMS,
                Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, arrayListOf(ImageItem(path))))
        }
        finish()
    }

    companion object {
        /** The file the picker hands back; null: the user cancels. */
        @JvmStatic
        var nextPick: String? = null
    }
}
