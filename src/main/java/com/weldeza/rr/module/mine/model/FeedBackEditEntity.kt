package com.weldeza.rr.module.mine.model

/** A result of the feedback form: type 1 an uploaded photo (its URL and local file), type 2 a sent feedback. */
class FeedBackEditEntity(val imgUrl: String, val localPath: String, val type: Int)
