// Stand-in for the outside kit's per-activity init (lib.kit.app.init), not served: init does nothing.
package lib.kit.app.init

import android.app.Activity

object ActivityInitializer {
    fun init(activity: Activity) {}
}
