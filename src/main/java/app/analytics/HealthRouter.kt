/*
 * Stores the health module's progress as an int in healthSP and maps it to a route path; the two
 * mark calls overwrite that int.
 */
package app.analytics

import androidx.core.content.edit
import com.base.common.Custom
import helpers.healthSP

object HealthRouter {

    private const val HEALTH_DATA_TAG: String = "health_data_tag"

    private const val STATE_INITIAL = 0
    private const val STATE_GUIDE_DONE = 1
    private const val STATE_PRE_DETECT_DONE = 2

    /**
     * A missing key reads as the initial state and gives guide; after either mark call, the route
     * is pre_detect.
     */
    val route: String
        get() = if (Custom.getLazyInstance().healthSP.getInt(HEALTH_DATA_TAG, STATE_INITIAL) == STATE_INITIAL) {
            "/module_health/guide"
        }   else {
            "/module_health/pre_detect"
        }

    fun markPreDetectDone() {
        Custom.getLazyInstance().healthSP.edit {
            putInt(HEALTH_DATA_TAG, STATE_PRE_DETECT_DONE)
        }
    }

    fun markGuideDone() {
        Custom.getLazyInstance().healthSP.edit {
            putInt(HEALTH_DATA_TAG, STATE_GUIDE_DONE)
        }
    }

}
