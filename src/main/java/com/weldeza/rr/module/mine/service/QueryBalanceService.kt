/*
 * A routed balance service whose getPendingBalance delegates directly to
 * CoinInfoLiveData.refresh().
 */
package com.weldeza.rr.module.mine.service

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import livedata.CoinInfoLiveData
import service.IQueryBalanceService

/** "/balance/service": asks the server again for the user's coins and money after a page changed them. */
@Route(path = "/balance/service")
class QueryBalanceService : IQueryBalanceService {
    /**
     * There is nothing to set up, so the router's init call is ignored.
     */
    override fun init(context: Context?) {}

    override fun getPendingBalance() = CoinInfoLiveData.refresh()
}
