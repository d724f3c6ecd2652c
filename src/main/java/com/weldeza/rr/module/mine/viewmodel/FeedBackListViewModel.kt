/*
 * Loads the feedback list: loadFeedBackList asks the repository to fetch, and the repository posts
 * results into the LiveData it was built with, which getFeedBackList returns for observing.
 */
package com.weldeza.rr.module.mine.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.weldeza.rr.module.mine.model.FeedBackListEntity
import com.weldeza.rr.module.mine.repository.FeedBackListRepository

class FeedBackListViewModel : ViewModel() {

    private val listLiveData = MutableLiveData<FeedBackListEntity>()
    private val repository = FeedBackListRepository(listLiveData)


    fun loadFeedBackList() {
        repository.fetchList()
    }

    fun getFeedBackList(): MutableLiveData<FeedBackListEntity> {
        return listLiveData
    }
}
