/*
 * Copies the route arguments "url", "show_toolbar" and "title" into the matching fields of
 * ScrollWebViewFragment. Missing strings become empty and a missing boolean becomes false.
 */
package com.weldeza.module.task.component

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `ScrollWebViewFragment$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val t = target as ScrollWebViewFragment
        // Requires non-null fragment arguments; the !! throws when none were set.
        t.url = t.arguments!!.getString("url") ?: ""
        t.showToolbar = t.arguments!!.getBoolean("show_toolbar")
        t.title = t.arguments!!.getString("title") ?: ""
    }
}
