/*
 * Names the report and request event types as string constants, inlined by the compiler wherever
 * they are used.
 */
package app.network

object ReportEventTypes {
    const val APP_REPORT_TYPE = "app_report"
    const val AD_REPORT_TYPE = "ad_report"
    const val AD_REQUEST_TYPE = "ad_request"
    const val DSP_AD_REQUEST_TYPE = "dsp_ad_request"
    const val DSP_REPORT_TYPE = "dsp_report"
    const val BTT_TYPE = "btt"
    const val BTT_REPORT_TYPE = "btt_report"
}
