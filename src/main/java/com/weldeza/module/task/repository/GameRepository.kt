/*
 * Wrappers around the game reward and task endpoints, each building a login-required request
 * through okHttp and converting the response. The plane and jump calls parse the data into
 * GameCoinEntity, the fankuai calls return the raw data property string, updateTask reports
 * whether the response code is 0, and the share QR call uses get2 instead of post. Every method
 * returns null, or false for updateTask, when the request yields null.
 */
package com.weldeza.module.task.repository

import com.base.common.Custom
import com.weldeza.module.task.data.GameCoinEntity
import com.weldeza.module.task.data.ShareQrcodeEntity
import configs.dataProperty
import configs.okHttp
import configs.parseCode
import configs.parseData

object GameRepository {

    fun winCoin(level: Int): GameCoinEntity?{
        return okHttp(Custom.getLazyInstance()).post{
            url = "/plane/win"
            params = mapOf(
                "level" to level
            )
            setNeedLogin(true)
        }?.run { parseData(this, GameCoinEntity::class.java) }
    }

    /**
     * Sends the same level parameter as winCoin, but posts to the ad_view endpoint rather than
     * win.
     */
    fun winDoubleCoin(level: Int): GameCoinEntity?{
        return okHttp(Custom.getLazyInstance()).post{
            url = "/plane/ad_view"
            params = mapOf(
                "level" to level
            )
            setNeedLogin(true)
        }?.run { parseData(this, GameCoinEntity::class.java) }
    }

    fun jumpCoin(level: Int): GameCoinEntity?{
        return okHttp(Custom.getLazyInstance()).post{
            url = "/jump/win"
            params = mapOf(
                "level" to level
            )
            setNeedLogin(true)
        }?.run {
            parseData(this, GameCoinEntity::class.java)
        }
    }

    fun jumpDoubleCoin(level: Int): GameCoinEntity?{
        return okHttp(Custom.getLazyInstance()).post{
            url = "/jump/ad_view"
            params = mapOf(
                "level" to level
            )
            setNeedLogin(true)
        }?.run {
            parseData(this, GameCoinEntity::class.java) }
    }

    /**
     * Returns the response's data property unparsed, so the caller interprets the string itself.
     */
    fun fankuaiWin(level: Int): String? {
        return okHttp(Custom.getLazyInstance()).post{
            url = "/fankuai/win"
            params = mapOf(
                "level" to level
            )
            setNeedLogin(true)
        }?.dataProperty
    }

    fun fankuaiAdView(level: Int): String? {
        return okHttp(Custom.getLazyInstance()).post{
            url = "/fankuai/ad_view"
            params = mapOf(
                "level" to level
            )
            setNeedLogin(true)
        }?.dataProperty
    }

    fun updateTask(taskid: Int): Boolean {
        return okHttp(Custom.getLazyInstance()).post{
            url = "/bddTask/finishTask"
            params = mapOf(
                "id" to taskid
            )
            setNeedLogin(true)
        }?.run {
            // True only when parseCode returns 0; a null code or a null response falls through the
            // elvis to false.
            parseCode(this)?.let { 0 == it }
        }?:false
    }

    fun getShareQrcode(): ShareQrcodeEntity? {
        // Uses get2 with no params, unlike the post calls, and returns null when the request
        // yields null.
        return okHttp(Custom.getLazyInstance()).get2{
            url = "/shareQrcode/getData"
            setNeedLogin(true)
        }?.run {
            parseData(this, ShareQrcodeEntity::class.java)
        }
    }
}
