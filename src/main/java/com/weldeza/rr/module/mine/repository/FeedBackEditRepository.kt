/*
 * Sends user feedback and uploads one picture for it, and reports both outcomes to observers
 * through the single MutableLiveData passed in. The entity's type tells the two results apart.
 * Type 1 is a finished upload that carries the server image URL and the local path. Type 2 is a
 * sent feedback whose string fields are empty. The URL from an upload is the kind of value
 * sendFeedBack takes as imgUrl.
 */
package com.weldeza.rr.module.mine.repository

import androidx.lifecycle.MutableLiveData
import com.base.common.Custom
import com.weldeza.rr.module.mine.model.FeedBackEditEntity
import configs.customHttp
import configs.getDataProperty
import org.json.JSONObject
import java.io.File

class FeedBackEditRepository(val liveData: MutableLiveData<FeedBackEditEntity>) {
    /**
     * Only the response handler posts to liveData, so a failed request leaves observers without a
     * new value.
     */
    fun sendFeedBack(content: String, way: String, imgUrl: String) {
        customHttp(Custom.lazyInstance).apply {
            post {
                setUrl("/user/feedback/add")
                params(mapOf(
                    "content" to content,
                    "contact_way" to way,
                    "url" to imgUrl,
                ))
                // The response body is never read, so any response that reaches this handler
                // counts as a sent feedback.
                setResponseHandler {
                    val entity = FeedBackEditEntity(
                        imgUrl = "",
                        localPath = "",
                        type = 2
                    )
                    liveData.postValue(entity)
                }
            }
        }
    }

    /**
     * Posts the file at path as multipart form data. On success it publishes the returned URL
     * together with the same local path, so observers can match the result to the picture they
     * picked.
     */
    fun uploadPic(path: String) {
        try {
            val file = File(path)
            customHttp(Custom.lazyInstance).apply {
                post {
                    setUrl("/upload")
                    headers(mutableMapOf("Content-Type" to "multipart/form-data"))
                    params(mapOf("file" to file))
                    setResponseHandler {
                        try {
                            // The data property must be a JSON object with a string "data" field.
                            // If it isn't, getString throws, the catch swallows it, and nothing is
                            // posted.
                            val json = it.getDataProperty()
                            val img = JSONObject(json).getString("data")
                            val entity = FeedBackEditEntity(
                                imgUrl = img,
                                localPath = path,
                                type = 1
                            )
                            liveData.postValue(entity)
                        } catch (ex: Throwable) {
                            ex.printStackTrace()
                        }
                    }
                    setOnError {
                        // upload failures are ignored
                    }
                }
            }
        } catch (e: Throwable) {
            // File(path) does not check that the file exists, so a bad path only fails later,
            // inside the request.
            e.printStackTrace()
        }
    }
}
