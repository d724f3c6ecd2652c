package com.weldeza.module.walk.data

/** The request of the news feed's next page, as the server hands it back. */
class PostBody : HashMap<String, Any?>()
