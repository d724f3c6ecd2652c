/*
 * Copies SecretsFragment's url from its arguments bundle, turning a missing "url" key into an
 * empty string. A fragment with no arguments bundle throws at the !! here.
 */
package com.weldeza.rr.module.mine.component

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `SecretsFragment$$ARouter$$Autowired` : ISyringe {
    private var serializationService : SerializationService? = null
    override fun inject(`object`: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val target = `object` as SecretsFragment
        target.url =  `object`.arguments!!.getString("url") ?: ""
    }


}
