// Stand-in for SmartRefreshLayout (io.github.scwang90:refresh-layout-kernel 2.0.6/2.1.0 are served, but built against the old support library, which only Gradle's jetifier maps): told of a refresh.
package com.scwang.smart.refresh.layout.listener

import com.scwang.smart.refresh.layout.api.RefreshLayout

interface OnRefreshListener {
    fun onRefresh(refreshLayout: RefreshLayout)
}
