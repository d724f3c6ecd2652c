/*
 * Lets the feedback editing screen send feedback and upload an image. The view model hands its own
 * LiveData to the repository, so both sending and uploading report their results into that one
 * LiveData, which getFeedBackObservable returns for observing.
 */
package com.weldeza.rr.module.mine.viewmodel

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lzy.imagepicker.bean.ImageItem
import com.weldeza.rr.module.mine.model.FeedBackEditEntity
import com.weldeza.rr.module.mine.repository.FeedBackEditRepository

class FeedBackEditViewModel : ViewModel() {
    var feedBackLiveData: MutableLiveData<FeedBackEditEntity> = MutableLiveData()
    private val repository = FeedBackEditRepository(feedBackLiveData)
    fun getFeedBackObservable(): LiveData<FeedBackEditEntity> {
        return feedBackLiveData
    }

    fun submitFeedBack(content: String, way: String, imgUrl: String) {
        repository.sendFeedBack(content, way, imgUrl)
    }

    fun uploadImage(item: ImageItem) {
        // Items with a null or empty path are dropped here, so the repository never receives an
        // empty upload path.
        if (!TextUtils.isEmpty(item.path))
            repository.uploadPic(item.path)
    }

}
