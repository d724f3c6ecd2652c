package com.weldeza.module.task.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.weldeza.module.task.data.GameCoinEntity
import com.weldeza.module.task.data.ShareQrcodeEntity
import com.weldeza.module.task.repository.GameRepository

import m.b.g_2
import m.b.r1

class GameViewModel : ViewModel() {


    val winCoinData = MutableLiveData<GameCoinEntity>()
    val winDoubleCoinData = MutableLiveData<GameCoinEntity>()
    val jumpCoinData = MutableLiveData<GameCoinEntity>()
    val jumpDoubleCoinData = MutableLiveData<GameCoinEntity>()
    val shareQrcodeData = MutableLiveData<ShareQrcodeEntity>()
    val taskUpdateData = MutableLiveData<Boolean>()

    fun loadShareQrcode(){
        g_2.f(r1.a) {
            val result = GameRepository.instance.fetchShareQrcode()
            shareQrcodeData.postValue(result)
        }
    }


    fun jumpCoin(int: Int){
        g_2.f(r1.a) {
            val result = GameRepository.instance.fetchJumpCoin(int)
            jumpCoinData.postValue(result)
        }
    }
    fun jumpDoubleCoin(int: Int){
        g_2.f(r1.a) {
            val result = GameRepository.instance.fetchJumpDoubleCoin(int)
            jumpDoubleCoinData.postValue(result)
        }
    }

    fun updateTask(int: Int){
        g_2.f(r1.a) {
            val result = GameRepository.instance.updateTask(int)
            taskUpdateData.postValue(result)
        }
    }


    fun winCoin(int: Int){
        g_2.f(r1.a) {
            val result = GameRepository.instance.fetchWinCoin(int)
            winCoinData.postValue(result)
        }
    }

    fun winDoubleCoin(int: Int){
        g_2.f(r1.a) {
            val result = GameRepository.instance.fetchWinDoubleCoin(int)
            winDoubleCoinData.postValue(result)
        }
    }




}
