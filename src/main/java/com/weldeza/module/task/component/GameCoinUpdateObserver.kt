/*
 * Observer for game coin updates: each GameCoinEntity emission shows the game ad dialog through
 * WVJBWebViewHelper with the fragment, the resolved GameViewModel and the web view, then refreshes
 * CoinInfoLiveData.
 */
package com.weldeza.module.task.component

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.weldeza.module.task.data.GameCoinEntity
import com.weldeza.module.task.viewmodel.GameViewModel

import kotlin.reflect.KProperty

import livedata.CoinInfoLiveData

import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * 游戏金币更新观察器
 * 
 * 设计原则：
 * 1. 所有依赖通过构造函数注入
 * 2. 职责单一，只处理游戏金币更新后的 UI 显示
 * 
 * 职责：当游戏金币信息更新时，显示游戏金币对话框并刷新 CoinInfo
 */
class GameCoinUpdateObserver<T>(
    private val fragment: Fragment,
    private val viewModel: Lazy<*>,
    private val webView: WVJBWebView
) : Observer<GameCoinEntity> {
    
    override fun onChanged(coinEntity: GameCoinEntity) {
        // viewModel is an untyped Lazy; reading value creates the model on first use, and the cast
        // throws if it holds anything other than a GameViewModel.
        val gameViewModel = viewModel.value as GameViewModel
        WVJBWebViewHelper.showGameAdDialog(fragment, coinEntity, gameViewModel, webView)
        CoinInfoLiveData.refresh()
    }
}
