/*
 * Base RecyclerView holder that keeps its bound item softly reachable and forwards clicks and long
 * clicks with that item, the item view and the current layout position.
 */
package com.base.common.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import core.base.app.listener.ItemClickListener
import core.base.app.listener.ItemLongClickListener
import java.lang.ref.SoftReference

abstract class ItemViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var itemReference: SoftReference<T>? = null
    var clickListener: ItemClickListener<T>? = null
        private set
    var longClickListener: ItemLongClickListener<T>? = null
        private set
    open fun setItem(item: T) {
        // Under a SoftReference the item may be reclaimed, so callbacks can receive null.
        this.itemReference = SoftReference(item)
    }

    open fun setOnItemClickListener(listener: ItemClickListener<T>?) {
        // The item and position are read when the click happens, so calling setItem after this
        // still takes effect.
        this.itemView.setOnClickListener { listener?.onItemClick(itemReference?.get(), this.itemView, this.layoutPosition) }
        this.clickListener = listener
    }

    fun setOnItemLongClickListener(listener: ItemLongClickListener<T>?) {
        // With no listener, the handler returns true, so the long click is still consumed.
        this.itemView.setOnLongClickListener { listener?.onItemLongClick(itemReference?.get(), this.itemView, this.layoutPosition) ?: true }
        this.longClickListener = listener
    }
}
