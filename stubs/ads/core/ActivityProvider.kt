// Stand-in for the outside ad SDK: how the app hands it the current activity.
package ads.core

import android.app.Activity

interface ActivityProvider {
    fun currentActivity(): Activity?
}
