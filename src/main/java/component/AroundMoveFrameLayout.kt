package component

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The layer of an ad dialog that its owner shows while the ad is up and hides with it. */
class AroundMoveFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
