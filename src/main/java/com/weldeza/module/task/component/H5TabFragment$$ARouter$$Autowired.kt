/*
 * Fills an H5TabFragment's url, showToolbar and title fields from its arguments Bundle; inject
 * throws if the object is not that fragment or has no arguments.
 */
package com.weldeza.module.task.component

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `H5TabFragment$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(`object`: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = `object` as H5TabFragment

        substitute.url = substitute.arguments!!.getString("url")
        // A missing show_toolbar key gives false, while a missing url or title key leaves that
        // field null.
        substitute.showToolbar = substitute.arguments!!.getBoolean("show_toolbar")
        substitute.title = substitute.arguments!!.getString("title")
    }
}
