/*
 * Pads an ad container equally on all sides; a null container is ignored.
 */
package lib.base.ad.helper

import android.widget.FrameLayout

object AdContainerHelper {

    /** An ad container gets an even inner margin of [px] around the ad it will hold. */
    fun setup(container: FrameLayout?, px: Int) {
        container?.setPadding(px, px, px, px)
    }
}
