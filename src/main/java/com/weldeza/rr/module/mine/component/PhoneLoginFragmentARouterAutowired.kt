/*
 * Injects ARouter route arguments into PhoneLoginFragment. It copies the "formTask" integer from
 * the fragment's arguments bundle; a missing key gives 0, and missing arguments throw.
 */
package com.weldeza.rr.module.mine.component

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `PhoneLoginFragment$$ARouter$$Autowired`:ISyringe {

  private var serializationService:SerializationService?=null

  override fun inject(`object`: Any?) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    val substitute=`object` as PhoneLoginFragment
    substitute.formTask = substitute.arguments!!.getInt("formTask")
  }
}
