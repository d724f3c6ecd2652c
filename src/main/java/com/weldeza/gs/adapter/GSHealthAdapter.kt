/*
 * Shows a list of HealthEntity items as rows from item_food, each with a title and an icon, and
 * reports a tapped row's entity through itemClickListener. The list is fixed when the adapter is
 * built and is never replaced, so the row count stays the same.
 */
package com.weldeza.gs.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.base.common.adapter.ItemViewHolder
import com.weldeza.gs.R
import com.weldeza.gs.bean.HealthEntity

class GSHealthAdapter(dataList: List<HealthEntity>): RecyclerView.Adapter<GSHealthAdapter.ZyHealthAdapterViewHolder>(){

    private val items: List<HealthEntity> = dataList
    /**
     * The default does nothing. The click handler reads this property only when a tap happens, so
     * assigning a new lambda later also affects rows that are already bound.
     */
    var itemClickListener: (HealthEntity) -> Unit = {}

    override fun onBindViewHolder(holder: ZyHealthAdapterViewHolder, position: Int) {
        val healthEntity = items[position]
        holder.titleView.text = healthEntity.titile
        // icon is treated as a drawable resource id.
        holder.iconView.setImageResource(healthEntity.icon)
        // The listener is set again on every bind, so a recycled view reports the entity for its
        // current position and not the one it showed before.
        holder.itemView.setOnClickListener {
            itemClickListener.invoke(healthEntity)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ZyHealthAdapterViewHolder {
        return ZyHealthAdapterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_food, parent,false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class ZyHealthAdapterViewHolder(itemView: View): ItemViewHolder<HealthEntity>(itemView){
        var titleView: TextView = itemView.findViewById(R.id.food_item_text)
        var iconView: ImageView = itemView.findViewById(R.id.food_item_img)
    }
}
