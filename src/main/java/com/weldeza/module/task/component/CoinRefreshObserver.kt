/*
 * On each coin entity update, shows the jump ad dialog through the helper with the fragment, view
 * model and web view, then refreshes the shared coin info.
 */
package com.weldeza.module.task.component

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.weldeza.module.task.data.GameCoinEntity
import com.weldeza.module.task.viewmodel.GameViewModel
import livedata.CoinInfoLiveData

internal class CoinRefreshObserver(
    private val fragment: Fragment,
    private val viewModel: Lazy<GameViewModel>,
    private val webView: ZmX5WebView,
) : Observer<GameCoinEntity> {

    override fun onChanged(it: GameCoinEntity) {
        // Reading viewModel.value here creates the lazy view model on the first update, not at
        // construction.
        RRX5WebViewHelper.callShowJumpAdDialog(fragment, it, viewModel.value, webView)
        CoinInfoLiveData.refresh()
    }
}
