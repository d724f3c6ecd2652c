/*
 * Stateless observer that answers every GameCoinEntity emission by asking CoinInfoLiveData to
 * refresh, ignoring the entity's contents; the one companion instance can be registered on any
 * number of sources.
 */
package com.weldeza.module.task.component

import androidx.lifecycle.Observer

import com.weldeza.module.task.data.GameCoinEntity

import livedata.CoinInfoLiveData

/**
 * CoinInfo 观察器（无状态）
 * 
 * 设计原则：
 * 1. 完全无状态
 * 2. 单例模式
 * 3. 只负责触发刷新 CoinInfo
 * 
 * 职责：当收到金币信息变更时，刷新 CoinInfo
 */
class CoinInfoObserver<T> : Observer<GameCoinEntity> {
    
    override fun onChanged(t: GameCoinEntity) {
        CoinInfoLiveData.refresh()
    }
    
    companion object {
        val instance = CoinInfoObserver<Any>()
    }
}
