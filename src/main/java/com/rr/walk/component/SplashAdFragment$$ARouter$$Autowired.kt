/*
 * Copies the "isHotstartBack" route argument into SplashAdFragment.hotStart, the field marked
 * @Autowired.
 */
package com.rr.walk.component

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `SplashAdFragment$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        target as com.rr.walk.component.SplashAdFragment
        // Throws if the fragment has no arguments Bundle; a missing key reads as false.
        target.hotStart = target.arguments!!.getBoolean("isHotstartBack")
    }
}
