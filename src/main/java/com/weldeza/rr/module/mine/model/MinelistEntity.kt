/*
 * Mutable row settings read by MinelistAdapter. The defaults mean no icon, no right image, an
 * arrow shown and no route, so a tap with no listener does nothing.
 */
package com.weldeza.rr.module.mine.model

/** One row of a mine menu: its title, what it shows on the right, and the route it opens. */
class MinelistEntity {
    var title: String = ""
    var rightText: String = ""
    var rightImg: String = ""
    var rightImgResId: Int = 0
    var showImgArrow: Boolean = true
    var router: String = ""
    var map: Map<String, String> = emptyMap()
    var icon: Int = 0
}
