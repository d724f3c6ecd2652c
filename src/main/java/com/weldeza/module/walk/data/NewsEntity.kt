package com.weldeza.module.walk.data

/** A page of the news feed; post_body is what to send for the next page. */
data class NewsEntity(val list: List<NewsListEntity> = emptyList(), val post_body: PostBody? = null)
