// Stand-in for android-gif-drawable's GifDrawable (pl.droidsonroids.gif:android-gif-drawable:1.2.28 is on Maven Central, but its decoder is native Android code that the JVM host can't load): shows the image's first frame, start/stop only mark it playing.
package pl.droidsonroids.gif

import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableWrapper

/**
 * The library builds one from GIF data, never by wrapping another drawable.
 */
class GifDrawable(frame: Drawable) : DrawableWrapper(frame) {
    var isRunning = false
        private set

    fun start() {
        isRunning = true
    }

    fun stop() {
        isRunning = false
    }
}
