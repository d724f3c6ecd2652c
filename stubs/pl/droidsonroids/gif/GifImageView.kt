// Stand-in for android-gif-drawable's GifImageView (native decoder, see GifDrawable.kt): an ImageView whose image is held as a GifDrawable.
package pl.droidsonroids.gif

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class GifImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    override fun setImageDrawable(drawable: Drawable?) {
        // Any other drawable gets wrapped here, which the library's view doesn't do.
        super.setImageDrawable(if (drawable == null || drawable is GifDrawable) drawable else GifDrawable(drawable))
    }
}
