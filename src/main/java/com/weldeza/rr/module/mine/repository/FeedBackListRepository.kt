/*
 * Fetches the user's feedback list and publishes the parsed result through the MutableLiveData
 * given at construction.
 */
package com.weldeza.rr.module.mine.repository

import androidx.lifecycle.MutableLiveData
import com.base.common.Custom
import com.weldeza.rr.module.mine.model.FeedBackListEntity
import configs.customHttp
import configs.parseResponse

class FeedBackListRepository(private val feedBackList: MutableLiveData<FeedBackListEntity>) {

    fun fetchList() {
        customHttp(Custom.lazyInstance).apply {
            post {
                setUrl("/user/feedback/list")
                setResponseHandler {
                    try {
                        // A parse failure is caught below, so observers keep their previous value
                        // instead of receiving an error.
                        val entity = parseResponse(it, FeedBackListEntity::class.java)
                        feedBackList.postValue(entity)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

}
