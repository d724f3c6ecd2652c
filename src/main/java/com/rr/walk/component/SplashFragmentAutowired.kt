/*
 * ARouter injector that copies the "isHotstartBack" argument into SplashFragment, defaulting to
 * false; arguments!! throws if the fragment was given no arguments bundle.
 */
package com.rr.walk.component

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `SplashFragment$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(`object`: Any) {
        serializationService =
            ARouter.getInstance().navigation(SerializationService::class.java)
        val target: SplashFragment = `object` as SplashFragment
        target.isHotstartBack = target.arguments!!.getBoolean("isHotstartBack",false)
    }
}
