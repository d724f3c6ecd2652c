/*
 * Holds mutable, nullable text fields; step and rank start at zero.
 */
package com.weldeza.gs.bean

/** A row of /huawei/rankList. */
class RankEntity {
    var headimgurl: String? = null
    var nickname: String? = null
    var step: Long = 0
    var rank: Int = 0
}
