/*
 * Provides stateless helpers for converting between dp, sp and pixels, for reading screen size,
 * density, bar heights and orientation, and for reading or changing brightness. Brightness works
 * at two levels: the current window's screenBrightness, a float where -1 means follow the system,
 * and the system-wide SCREEN_BRIGHTNESS setting, an int from 0 to 255 in Settings.System. The
 * percent helpers convert between these two scales. Many helpers read BaseApplication.app or
 * BaseActivity.currentActivity(), and they return 0 or do nothing when those are null.
 */
package com.base.common.util

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Point
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Window
import android.view.WindowManager
import com.base.common.BaseActivity
import com.base.common.BaseApplication
import com.base.common.R

class ScreenUtils {

    companion object {

        /**
         * Computed only on the first call to getRoundedDp and then cached for the process, so if
         * no activity is current at that moment the value stays 1f even after an activity appears.
         */
        private val DP_ROUNDED: Lazy<Float> = lazy {
            BaseActivity.currentActivity()?.resources?.getDimension(R.dimen.dp_1) ?: 1f
        }

        fun getRoundedDp(): Float = DP_ROUNDED.value

        @Suppress("unused")
        fun pxToDpSize(px: Float): Int = (pxToDp(px) + 0.5f).toInt()

        @Suppress("unused")
        fun dpToPxSize(dp: Float): Int = (dpToPx(dp) + 0.5f).toInt()

        /**
         * Uses the system Resources density rather than an app context, for example 16dp at
         * density 3.0 gives 48px.
         */
        fun dpToPx(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density
        fun pxToDp(px: Float): Float = px / Resources.getSystem().displayMetrics.density
        fun dp2px(dp: Float) = dpToPx(dp)
        fun toDp(px: Float) = pxToDp(px)

        fun spToPx(spValue: Float): Float {
            // The !! throws if BaseApplication.app is null, while pxToSp returns 0 in that case.
            return spValue * BaseApplication.app!!.resources.displayMetrics.scaledDensity
        }

        fun pxToSp(pxValue: Float): Float {
            val app = BaseApplication.app ?: return 0f
            return pxValue / app.resources.displayMetrics.scaledDensity
        }

        fun getScreenDensity(context: Context): EScreenDensity {
            val densityDpi =
                    context.applicationContext.resources.displayMetrics.densityDpi
            // Buckets by densityDpi: 160 or lower is MDPI, up to 240 is HDPI, below 400 is XHDPI
            // (so 320 lands here), and 400 or higher is XXHDPI, for example 420 gives XXHDPI.
            return when {
                densityDpi <= DisplayMetrics.DENSITY_MEDIUM -> EScreenDensity.MDPI
                densityDpi <= DisplayMetrics.DENSITY_HIGH -> EScreenDensity.HDPI
                densityDpi < DisplayMetrics.DENSITY_400 -> EScreenDensity.XHDPI
                else -> EScreenDensity.XXHDPI
            }
        }

        fun getActionBarHeight(context: Context): Int {
            // Calculate ActionBar height
            val tv = TypedValue()
            // Resolves the theme's actionBarSize with references followed, then converts the
            // dimension to pixels, and returns 0 when the theme lacks the attribute.
            return if (context.theme.resolveAttribute(
                            android.R.attr.actionBarSize,
                            tv,
                            true
                    )
            ) TypedValue.complexToDimensionPixelSize(
                    tv.data,
                    context.resources.displayMetrics
            ) else 0
        }

        fun getStatusBarHeight(context: Context): Int {
            // Looks up the platform status_bar_height dimen by name, and getIdentifier returns 0
            // when it is absent, which yields 0.
            val resourceId =
                    context.resources.getIdentifier("status_bar_height", "dimen", "android")
            return if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else 0
        }

        fun isPortrait(context: Context): Boolean {
            // Both this and isLandscape return false when the orientation is undefined.
            return context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        }

        fun isLandscape(context: Context): Boolean {
            return context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        }

        val screenWidth: Int
            get() = BaseApplication.app?.resources?.displayMetrics?.widthPixels ?: 0

        @Suppress("deprecation")
        val screenHeight: Int
            get() {
                // Unlike screenWidth, this measures the default display's real size, which
                // includes system bars, so the two may differ in basis.
                val app = BaseApplication.app ?: return 0
                val display =
                        (app.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
                val point = Point()
                display.getRealSize(point)
                return point.y
            }

        fun setBrightness(brightness: Int) {
            val window = BaseActivity.currentActivity()?.window
            val lp = window?.attributes

            // A value of -1 hands control back to the system brightness, and any other value of 0
            // or lower becomes 1 before dividing by 255, for example 128 gives about 0.502.
            when (brightness) {
                -1 -> lp?.screenBrightness = -1f
                else -> lp?.screenBrightness = (if (brightness <= 0) 1 else brightness) / 255f
            }

            // The changed LayoutParams take effect only once they are assigned back to the window,
            // and nothing happens when there is no current activity.
            window?.attributes = lp
        }

        val brightnessPercent: Int
            get() = (systemBrightness / 255f * 100).toInt()

        val systemBrightness: Int
            get() {
                // Falls back to 255 when the read fails, so brightnessPercent then reports 100.
                var systemScreenBrightness = 255
                try {
                    systemScreenBrightness =
                            Settings.System.getInt(
                                    BaseApplication.app?.contentResolver,
                                    Settings.System.SCREEN_BRIGHTNESS
                            )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return systemScreenBrightness
            }


        fun setBrightnessPercent(paramFloat: Float, mContext: Context) {
            // For example, 50f gives 127.5, which truncates to 127 before the floor in
            // setSystemBrightness is applied.
            setSystemBrightness((paramFloat / 100f * 255).toInt(), mContext)
        }

        fun setBrightnessPercentInt(paramInt: Int, mContext: Context) {
            setSystemBrightness((paramInt / 100f * 255).toInt(), mContext)
        }

        // 設置系統亮度
        //    @ 0~255
        fun setSystemBrightness(value: Int, mContext: Context) {
            // Raises values of 5 or lower to 5, and any exception from the write, such as a
            // missing settings permission, is printed and swallowed.
            val changedBrightness = if (value <= 5) 5 else value

            try {
                Settings.System.putInt(
                        mContext.contentResolver,
                        Settings.System.SCREEN_BRIGHTNESS,
                        changedBrightness
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        @Suppress("unused")
        fun setAutoBrightness(activity: Activity?) {
            // Unlike setSystemBrightness, there is no try/catch here, so a failed write propagates
            // to the caller.
            Settings.System.putInt(
                    activity?.contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
            )
        }

        // 更改亮度
        fun dimBrightness() {
            // Changes only the current window, capping at 30 percent and then scaling, for example
            // a brightness of 50 percent gives 30*0.003921569 ≈ 0.118.
            setWindowBrightness(
                    (if (brightnessPercent < 30) brightnessPercent else 30) * 0.003921569f,
                    BaseActivity.currentActivity()
            )
        }

        @Suppress("MemberVisibilityCanBePrivate")
        fun setWindowBrightness(param: Float, mActivity: Activity?) {
            // A null activity is a no-op, and param is stored unchanged, so callers pass a 0 to 1
            // level or -1.
            if (mActivity != null) {
                val lp = mActivity.window.attributes
                lp.screenBrightness = param
                mActivity.window.attributes = lp
            }
        }

        // Animates the window's alpha between the two values
        fun animateBrightness(from: Float, to: Float, context: Activity) {
            val window = context.window
            val anim = ValueAnimator.ofFloat(from, to)
            // Runs for 500 ms, and each frame the listener writes the animated value into the
            // window's alpha.
            anim.duration = 500
            anim.addUpdateListener(AlphaUpdateListener(window))
            anim.start()
        }

        /**
         * On each frame it reads the window attributes, sets alpha, and assigns them back so the
         * change applies.
         */
        class AlphaUpdateListener(private val window: Window) : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val params = window.attributes
                params.alpha = animation.animatedValue as Float
                window.attributes = params
            }
        }

        fun isAutoBrightness(activity: Activity?): Boolean {
            // Stays false when the mode setting is missing.
            var automicBrightness = false
            try {
                automicBrightness = Settings.System.getInt(
                        activity?.contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE
                ) ==
                        Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
            }
            return automicBrightness
        }

        // 獲取 Activity 亮度(0~255)
        fun getActivityBrightness(): Int {
            // Reads the system-wide SCREEN_BRIGHTNESS setting rather than the window's
            // screenBrightness, and returns 0 if the setting is missing.
            var value = 0
            try {
                value =
                        Settings.System.getInt(
                                BaseActivity.currentActivity()?.contentResolver,
                                Settings.System.SCREEN_BRIGHTNESS
                        )
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
            }
            return value
        }

        // 設置手動模式
        fun setManualBrightness(activity: Activity?) {
            // Counterpart of setAutoBrightness, and it likewise has no exception handling.
            Settings.System.putInt(
                    activity?.contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
            )
        }

    }

    /**
     * Lists the constants from highest to lowest density.
     */
    enum class EScreenDensity {
        XXHDPI,
        XHDPI,
        HDPI,
        MDPI
    }

}
