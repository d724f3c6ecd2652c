/*
 * Fills WebViewPageFragment's routed fields from its arguments bundle, keeping url and showToolbar
 * when there is no bundle.
 */
package com.weldeza.module.task.component

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `WebViewPageFragment$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService =
            ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as WebViewPageFragment
        substitute.url = substitute.arguments?.getString("url") ?: substitute.url
        substitute.showToolbar = substitute.arguments?.getBoolean("show_toolbar") ?: substitute.showToolbar
        // Unlike the fields above, a missing title always becomes an empty string.
        substitute.title = substitute.arguments?.getString("title") ?: ""
    }
}
