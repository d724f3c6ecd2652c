/*
 * Exposes game reward, share-code and task-update results to the UI as LiveData. Each public
 * method starts a coroutine on the IO dispatcher, calls the GameRepository function of the same
 * name with its int, and posts the result to its own LiveData. Callers therefore observe the
 * fields rather than use return values. The calls are independent and need no order.
 */
package com.weldeza.module.task.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.weldeza.module.task.data.GameCoinEntity
import com.weldeza.module.task.data.ShareQrcodeEntity
import com.weldeza.module.task.repository.GameRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class GameViewModel : ViewModel() {


    /**
     * Each LiveData is written only by its matching method; win and jump each have a normal and a
     * double variant fed by separate repository calls.
     */
    val winCoinData = MutableLiveData<GameCoinEntity>()
    val winDoubleCoinData = MutableLiveData<GameCoinEntity>()
    val jumpCoinData = MutableLiveData<GameCoinEntity>()
    val jumpDoubleCoinData = MutableLiveData<GameCoinEntity>()
    val shareQrcodeData = MutableLiveData<ShareQrcodeEntity>()
    val taskUpdateData = MutableLiveData<Boolean>()

    fun loadShareQrcode(){
        GlobalScope.launch(Dispatchers.IO) {
            val result = GameRepository.getShareQrcode()
            // postValue is required here because the coroutine runs off the main thread; if
            // several results are posted before the main thread handles them, observers see only
            // the last.
            shareQrcodeData.postValue(result)
        }
    }


    fun jumpCoin(int: Int){
        GlobalScope.launch(Dispatchers.IO) {
            val result = GameRepository.jumpCoin(int)
            jumpCoinData.postValue(result)
        }
    }
    fun jumpDoubleCoin(int: Int){
        GlobalScope.launch(Dispatchers.IO) {
            val result = GameRepository.jumpDoubleCoin(int)
            jumpDoubleCoinData.postValue(result)
        }
    }

    fun updateTask(int: Int){
        GlobalScope.launch(Dispatchers.IO) {
            val result = GameRepository.updateTask(int)
            taskUpdateData.postValue(result)
        }
    }


    fun winCoin(int: Int){
        GlobalScope.launch(Dispatchers.IO) {
            val result = GameRepository.winCoin(int)
            winCoinData.postValue(result)
        }
    }

    fun winDoubleCoin(int: Int){
        GlobalScope.launch(Dispatchers.IO) {
            val result = GameRepository.winDoubleCoin(int)
            winDoubleCoinData.postValue(result)
        }
    }




}
