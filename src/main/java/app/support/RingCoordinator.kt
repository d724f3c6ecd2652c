/*
 * Vibrates the device for a set time or stops the vibration, fetching the Vibrator service again
 * on each use.
 */
package app.support

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import com.base.common.BaseApplication

/** The vibration that goes with RingPlayer's sounds. */
object RingCoordinator {
    private val vibrator: Vibrator?
        get() = BaseApplication.app.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator

    fun vibrate(millis: Long) {
        val vibrator = vibrator ?: return
        // Does nothing on devices without a vibration motor.
        if (!vibrator.hasVibrator()) return
        // VibrationEffect exists only from API 26; older systems use the plain duration overload.
        if (Build.VERSION.SDK_INT >= 26) {
            vibrator.vibrate(VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(millis)
        }
    }

    fun cancelVibrate() {
        vibrator?.cancel()
    }
}
