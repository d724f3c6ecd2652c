/*
 * Ignores the emitted coin entity and only triggers a refresh of the shared coin info LiveData.
 */
package com.weldeza.module.task.component

import androidx.lifecycle.Observer
import com.weldeza.module.task.data.GameCoinEntity
import livedata.CoinInfoLiveData

internal object CoinInfoObserver : Observer<GameCoinEntity> {
    override fun onChanged(it: GameCoinEntity) {
        CoinInfoLiveData.refresh()
    }
}
