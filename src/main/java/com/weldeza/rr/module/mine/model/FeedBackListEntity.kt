/*
 * Holds a list of feedback items, each with an id, text, contact, URL, reply and creation time;
 * all default to empty or zero.
 */
package com.weldeza.rr.module.mine.model

/** The user's feedbacks, newest first, as "/user/feedback/list" answers them. */
class FeedBackListEntity {
    var list: List<FeedBackItem> = emptyList()

    class FeedBackItem {
        var id: Int = 0
        var content: String = ""
        var contact_way: String = ""
        var url: String = ""
        var reply: String = ""
        var created_at: String = ""
    }
}
