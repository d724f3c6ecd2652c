package com.base.common.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import e.b.a.c.a
import e.b.a.c.b_2
import java.lang.ref.SoftReference

abstract class ItemViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * A soft reference means clicks may pass a null item once memory pressure clears it.
     */
    var itemReference: SoftReference<T>? = null
    var clickListener: a<T>? = null
        private set
    var longClickListener: b_2<T>? = null
        private set
    open fun setItem(item: T) {
        this.itemReference = SoftReference(item)
    }

    open fun setOnItemClickListener(listener: a<T>?) {
        // The layout position is read at click time, so it reflects the current layout rather than
        // the bind-time position.
        this.itemView.setOnClickListener { listener?.b(itemReference?.get(), this.itemView, this.layoutPosition) }
        this.clickListener = listener
    }

    fun setOnItemLongClickListener(listener: b_2<T>?) {
        // With no listener the long click is still reported as consumed.
        this.itemView.setOnLongClickListener { listener?.a(itemReference?.get(), this.itemView, this.layoutPosition) ?: true }
        this.longClickListener = listener
    }
}
