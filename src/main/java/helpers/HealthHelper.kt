/*
 * Gives every Context one shared, lazily opened private health_sp SharedPreferences, created from
 * the application context.
 */
package helpers

import android.content.Context
import android.content.SharedPreferences
import com.base.common.BaseApplication
import com.base.common.Custom

val Context.healthSP: SharedPreferences by lazy {
  BaseApplication.appContext.getSharedPreferences("health_sp", Context.MODE_PRIVATE)
}
