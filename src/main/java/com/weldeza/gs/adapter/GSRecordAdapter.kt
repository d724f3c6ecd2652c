/*
 * Shows HealthEntity records as rows from item_meal_record, with the title, the power value and
 * the time added, and reports a tapped record through itemClickListener. Each bind reads items at
 * that moment, so the rows follow whatever list is currently assigned.
 */
package com.weldeza.gs.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.base.common.adapter.ItemViewHolder
import com.weldeza.gs.R
import com.weldeza.gs.bean.HealthEntity

class GSRecordAdapter(dataList: List<HealthEntity>) : RecyclerView.Adapter<GSRecordAdapter.ZyHealthAdapterViewHolder>() {

    /**
     * Assigning a new list does not tell the RecyclerView. The caller must call one of the
     * adapter's notify methods before the rows show the new data.
     */
    var items: List<HealthEntity> = dataList
    var itemClickListener: (HealthEntity) -> Unit = {}

    override fun onBindViewHolder(holder: ZyHealthAdapterViewHolder, position: Int) {
        val healthEntity = items[position]
        holder.nameView.text = healthEntity.titile
        // power is shown as its toString text with no unit or formatting, so a value of 250
        // appears as "250".
        holder.kcalView.text = healthEntity.power.toString()
        holder.addTimeView.text = healthEntity.add_time
        // The listener is set again on each bind, so a reused row reports the entity it now shows.
        holder.itemView.setOnClickListener {
            itemClickListener.invoke(healthEntity)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ZyHealthAdapterViewHolder {
        return ZyHealthAdapterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_meal_record, parent,false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class ZyHealthAdapterViewHolder(itemView: View): ItemViewHolder<HealthEntity>(itemView){
        var nameView: TextView = itemView.findViewById(R.id.hw_rank_name)
        var kcalView: TextView = itemView.findViewById(R.id.hw_rank_kcal)
        var addTimeView: TextView = itemView.findViewById(R.id.hw_add_time)
    }
}
