/*
 * Builds the vertical LinearLayout that ExchangeDialog and NewcomerDialog fill. The padding is 48
 * raw pixels on every side and is not scaled for density.
 */
package component

import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import androidx.fragment.app.Fragment

/** The body of the app's built-in-code dialogs: a white, centred, padded column. */
fun Fragment.dialogColumn(): LinearLayout = LinearLayout(requireContext()).apply {
    orientation = LinearLayout.VERTICAL
    gravity = Gravity.CENTER
    setBackgroundColor(Color.WHITE)
    setPadding(48, 48, 48, 48)
}
