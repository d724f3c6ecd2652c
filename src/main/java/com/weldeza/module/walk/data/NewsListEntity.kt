/*
 * A news row that inherits type 0; its text fields and picture list default to empty.
 */
package com.weldeza.module.walk.data

class NewsListEntity : NewsAdBaseEntity() {
    var id: Int = 0
    var title: String = ""
    var source: String = ""
    var url: String = ""
    var content_img_list: List<String> = emptyList()
}
