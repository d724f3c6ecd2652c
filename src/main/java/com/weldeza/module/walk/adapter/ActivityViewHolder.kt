/*
 * Holds one ActivityEntity item view and looks up its iv_img image once when the holder is
 * created.
 */
package com.weldeza.module.walk.adapter

import android.view.View
import android.widget.ImageView

import com.base.common.adapter.ItemViewHolder
import com.weldeza.module.walk.R
import com.weldeza.module.walk.data.ActivityEntity

class ActivityViewHolder(itemView: View) : ItemViewHolder<ActivityEntity>(itemView) {
    var imageView: ImageView = itemView.findViewById(R.id.iv_img)
}
