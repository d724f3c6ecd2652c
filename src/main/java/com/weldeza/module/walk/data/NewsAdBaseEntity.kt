/*
 * itemType reads type on every access, so a subclass changes its row kind by overriding type.
 */
package com.weldeza.module.walk.data

import com.chad.library.adapter.base.entity.MultiItemEntity

/** An item of the news feed: 0 one picture, 1 three pictures, 2 an ad. */
open class NewsAdBaseEntity : MultiItemEntity {
    open var type: Int = 0
    override val itemType: Int get() = type
}
