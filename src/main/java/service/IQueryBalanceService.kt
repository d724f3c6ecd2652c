/*
 * An ARouter provider interface with a single call that reloads the balance.
 */
package service

import com.alibaba.android.arouter.facade.template.IProvider

/** Reloads the user's pending balance ("/balance/service"). */
interface IQueryBalanceService : IProvider {
    fun getPendingBalance()
}
