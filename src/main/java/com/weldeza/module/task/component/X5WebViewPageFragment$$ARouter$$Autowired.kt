/*
 * Fills an X5WebViewPageFragment's url, showToolbar and title fields from its arguments Bundle
 * when inject runs; missing strings become empty.
 */
package com.weldeza.module.task.component

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `X5WebViewPageFragment$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(target: Any?) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    // Fails with an exception if target is another type or arguments is null.
    val substitute: X5WebViewPageFragment = target as X5WebViewPageFragment
    substitute.url = substitute.arguments!!.getString("url") ?: ""
    substitute.showToolbar = substitute.arguments!!.getBoolean("show_toolbar")
    substitute.title = substitute.arguments!!.getString("title") ?: ""
  }
}
