/*
 * Wraps ReportSdk so callers pick an event by helper name. Each helper takes en from a key object
 * and goes through reportWithParams into reportEvent, which logs through ReportLogger and then
 * calls ReportSdk.reportEvent. reportOn is the one path that takes no en and calls
 * ReportSdk.reportOnEvent instead.
 */
package app.sdk

import bigdata.report.ReportSdk

/**
 * 事件上报工具。
 *
 * 通过 en + subEn 定位具体事件，参数以列表形式传入。
 */
object EventReporter {

    /**
     * Always builds a two-slot list and keeps unset slots as nulls: reportQp("x") sends [null,
     * null], and reportSh("x", "a") sends ["a", null].
     */
    private fun reportWithParams(en: String, subEn: String, p1: String? = null, p2: String? = null) {
        reportEvent(en, subEn, listOf(p1, p2))
    }

    /** 发送 ReportSdk.reportEvent 接口的事件上报 */
    fun reportEvent(en: String, subEn: String, params: List<String?>) {
        ReportLogger.log("en=$en,subEn=$subEn,params=$params")
        ReportSdk.reportEvent(en, subEn, params)
    }

    /** 发送 ReportSdk.reportOnEvent 接口的事件上报 */
    fun reportOn(subEn: String, params: List<String?>) {
        // The log line names en as on, but ReportSdk.reportOnEvent receives only subEn and params.
        ReportLogger.log("en=${SwitchValues.ON},subEn=$subEn,params=$params")
        ReportSdk.reportOnEvent(subEn, params)
    }

    fun reportQp(subEn: String) = reportWithParams(SubEventKeys.QP, subEn)

    fun reportDdP(subEn: String) = reportWithParams(DdKeys.DD_P, subEn)

    fun reportFd(subEn: String) = reportWithParams(FdKeys.FD, subEn)

    fun reportPk(subEn: String) = reportWithParams(PkKeys.PK, subEn)

    fun reportLlP(subEn: String) = reportWithParams(LlKeys.LL_P, subEn)

    fun reportZzP(subEn: String) = reportWithParams(ZzKeys.ZZ_P, subEn)

    /** The task page's events (ZzKeys) under the names its callers use. */
    fun report(subEn: String) = reportZzP(subEn)

    fun reportPageEvent(subEn: String) = reportZzP(subEn)

    fun reportWdP(subEn: String) = reportWithParams(WdKeys.WD_P, subEn)

    fun reportHd(subEn: String) = reportWithParams(HdKeys.HD, subEn)

    fun reportNr(subEn: String, p1: String, p2: String? = null) = reportWithParams(NrKeys.NR, subEn, p1, p2)

    fun reportSh(subEn: String, p1: String) = reportWithParams(ShKeys.SH, subEn, p1)

    fun reportYk(subEn: String, p1: String) = reportWithParams(YkKeys.YK, subEn, p1)
}
