/*
 * Mutable message record with nullable text fields and an integer url_type that starts at 1.
 */
package com.weldeza.module.walk.data

class WalkMessage {
    var content: String? = null
    var id: String? = null
    var title: String? = null
    var url: String? = null
    var url_type: Int = 1
}
