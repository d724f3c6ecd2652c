/*
 * ReportSdk.init copies debug, baseUrl and appId into the pipeline's own settings.
 */
package bigdata.report

/** Settings of the event reporting SDK: the report server's base URL and the app's id. */
class ReportConfig {
    var debug: Boolean = false
    var baseUrl: String = ""
    var phone: String = ""
    var appId: String = ""
}
