/*
 * inject casts the given object to GameWebViewPageFragment and sets its url from the "url"
 * argument, or to empty when absent.
 */
package com.weldeza.module.task.component

import com.alibaba.android.arouter.facade.template.ISyringe

class `GameWebViewPageFragment$$ARouter$$Autowired` : ISyringe {

    override fun inject(`object`: Any?) {
        val substitute = `object` as GameWebViewPageFragment
        substitute.url = substitute.arguments?.getString("url") ?: ""
    }
}
