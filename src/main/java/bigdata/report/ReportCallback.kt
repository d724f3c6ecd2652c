/*
 * ReportSdk asks it on every event instead of caching the values.
 */
package bigdata.report

/** Values read fresh for every report: cold ("0") or hot ("1") start, and the user id. */
interface ReportCallback {
    fun getLaunchState(): String
    fun getUid(): String
}
