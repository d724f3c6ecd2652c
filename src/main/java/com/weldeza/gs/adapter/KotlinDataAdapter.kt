/*
 * A generic list adapter that can only be set up through its Builder, because the constructor is
 * private. The Builder creates one adapter, each setter writes a field into it, and build returns
 * that same object. The layout id must be set before the RecyclerView creates views, and the items
 * must be set before rows are bound.
 */
package com.weldeza.gs.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class KotlinDataAdapter<T> private constructor():RecyclerView.Adapter<KotlinDataAdapter<T>.MyViewHolder>() {

    private var items: List<T>? = null
    private var layoutId: Int? = null
    private var itemBind: ((View, T) -> Unit)? = null

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The bind callback receives the row view and its item. If itemBind was never set, the
        // rows stay exactly as inflated.
        itemBind?.invoke(holder.itemView, items?.get(position)!!)
    }

    override fun getItemCount(): Int {
        return items?.size ?: -1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Throws a NullPointerException if setLayoutId was never called.
        val view = inflater.inflate(layoutId!!, parent, false)
        return MyViewHolder(view)
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class Builder<B> {
        /**
         * Each Builder owns a single adapter. Calling build twice returns the same object, and
         * setters called after build still change it.
         */
        private val adapter: KotlinDataAdapter<B> = KotlinDataAdapter<B>()

        fun setItemBind(itemBind: (View, B) -> Unit): Builder<B> {
            adapter.itemBind = itemBind
            return this
        }

        fun build(): KotlinDataAdapter<B> {
            return adapter
        }

        fun setItems(lists: List<B>): Builder<B> {
            adapter.items = lists
            return this
        }

        fun setLayoutId(layoutId: Int): Builder<B> {
            adapter.layoutId = layoutId
            return this
        }
    }

}
