/*
 * Lets switchMap swap in WalkRepository.getCoinList() on each coin-list trigger emission; the Int
 * argument is never read.
 */
package com.weldeza.module.walk.viewmodeule

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import com.weldeza.module.walk.data.RandomCoin
import com.weldeza.module.walk.repository.WalkRepository

object CoinListFunction : Function<Int?, LiveData<List<RandomCoin>>> {

    override fun apply(integer: Int?): LiveData<List<RandomCoin>> {
        return WalkRepository.getCoinList()
    }

}
