/*
 * Extension properties for the splash ad layout. All are non-null and resolved by findViewById on
 * each access; requireView makes a read without a view throw IllegalStateException.
 */
package kotlinx.android.synthetic.main.fragment_splash_ad

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.rr.walk.R

/** The view properties of layout fragment_splash_ad, as Kotlin's Android extensions generate them. */
val Fragment.clSplashAdBg: View get() = requireView().findViewById(R.id.clSplashAdBg)
val Fragment.ivIcon: ImageView get() = requireView().findViewById(R.id.ivIcon)
val Fragment.tvSplashDesc: TextView get() = requireView().findViewById(R.id.tvSplashDesc)
val Fragment.flSplashAd: FrameLayout get() = requireView().findViewById(R.id.flSplashAd)
