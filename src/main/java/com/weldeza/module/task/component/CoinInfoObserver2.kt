/*
 * Reacts to each new game coin entity by showing the jump ad dialog for it, then refreshing the
 * global coin info.
 */
package com.weldeza.module.task.component

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.weldeza.module.task.data.GameCoinEntity
import com.weldeza.module.task.viewmodel.GameViewModel
import livedata.CoinInfoLiveData
import wendu.webviewjavascriptbridge.WVJBWebView
import kotlin.reflect.KProperty

class CoinInfoObserver2(val fragment: Fragment, val viewModel: Lazy<GameViewModel>, val view: WVJBWebView) : Observer<GameCoinEntity> {
    override fun onChanged(gameCoinEntity: GameCoinEntity?) {
        // The view model is resolved lazily, on the first emission rather than at construction,
        // and a null entity is passed on unchanged.
        WVJBWebViewHelper.showJumpAdDialog(fragment, gameCoinEntity, viewModel.value, view)
        CoinInfoLiveData.refresh()
    }
}
