/*
 * Configures an HTTP request wrapper for the /report/joinGame endpoint and attaches the given
 * parameter map as its params.
 */
package com.weldeza.module.task.component

import com.base.common.repository.http.okhttp.CustomOkHttp

class ReportConfig(
    private val params: Map<String, String>
) : (CustomOkHttp.RequestWrapper) -> Unit {
    override fun invoke(wrapper: CustomOkHttp.RequestWrapper) {
        configureReport(wrapper)
    }

    private fun configureReport(wrapper: CustomOkHttp.RequestWrapper) {
        wrapper.setUrl("/report/joinGame")
        wrapper.setParams(params)
    }
}
