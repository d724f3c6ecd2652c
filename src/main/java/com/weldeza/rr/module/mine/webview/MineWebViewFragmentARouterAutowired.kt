/*
 * Fills a MineWebViewFragment's startUrl, sourceTag and queryBalanceService from its arguments and
 * the router.
 */
package com.weldeza.rr.module.mine.webview

import com.alibaba.android.arouter.facade.template.ISyringe
import lib.base.common.router.AdPresenter
import service.IQueryBalanceService

/** The injector ARouter's processor would generate for MineWebViewFragment's @Autowired fields. */
class `MineWebViewFragment$$ARouter$$Autowired` : ISyringe {
    override fun inject(`object`: Any?) {
        val target = `object` as MineWebViewFragment
        // A missing argument, or no arguments at all, leaves the field's current value in place.
        target.startUrl = target.arguments?.getString("url") ?: target.startUrl
        target.sourceTag = target.arguments?.getString("st") ?: target.sourceTag
        // The cast throws if the /balance/service route yields null or another type.
        target.queryBalanceService = AdPresenter.navigation("/balance/service") as IQueryBalanceService
    }
}
