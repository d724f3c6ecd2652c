/*
 * Limits annotated String fields and parameters to six tag constants naming the scenario a
 * download came from. The retention is SOURCE, so the annotation serves lint checks only and is
 * not kept at runtime.
 */
package utils.download

import androidx.annotation.StringDef

/**
 * Type 显示应用场景
 */

@StringDef(DownType.CLAZZ_NAME_WVJBWebViewHelper,
        DownType.CLAZZ_NAME_ZMRewardVideoActivity,
        DownType.CLAZZ_NAME_LinkAd,
        DownType.CLAZZ_NAME_DspRewardVideoActivity,
        DownType.CLAZZ_NAME_ActivityAdapter,
        DownType.CLAZZ_NAME_DspSdkAd)
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER)
annotation class DownType {
    companion object {
        const val CLAZZ_NAME_WVJBWebViewHelper = "WVJBWebViewHelper"
        const val CLAZZ_NAME_ZMRewardVideoActivity =  "ZMRewardVideoActivity"
        const val CLAZZ_NAME_LinkAd =  "LinkAd"
        const val CLAZZ_NAME_DspRewardVideoActivity = "DspRewardVideoActivity"
        const val CLAZZ_NAME_ActivityAdapter = "ActivityAdapter"
        const val CLAZZ_NAME_DspSdkAd = "DspSdkAd"
    }

}
