// Stand-in for SmartRefreshLayout (io.github.scwang90:refresh-layout-kernel 2.0.6/2.1.0 are served, but built against the old support library, which only Gradle's jetifier maps): the layout that its listeners are handed.
package com.scwang.smart.refresh.layout.api

interface RefreshLayout
