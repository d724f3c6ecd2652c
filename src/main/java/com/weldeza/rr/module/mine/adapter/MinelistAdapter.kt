/*
 * Binds a fixed list of MinelistEntity rows into item_mine_list views and handles taps on them.
 * Each bind sets the visibility of every optional view again, because RecyclerView reuses holders
 * that last showed another row. The tap target is chosen when the tap happens: a listener set
 * through setOnItemClickListener wins over the row's own route, and a row with neither does
 * nothing.
 */
package com.weldeza.rr.module.mine.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weldeza.rr.module.mine.R
import com.weldeza.rr.module.mine.model.MinelistEntity
import configs.loadImage
import core.base.app.listener.ItemClickListener
import lib.base.common.router.AdPresenter

/** The rows of a mine menu; a tap goes to the item listener if one is set, else to the row's route. */
class MinelistAdapter(private val items: List<MinelistEntity>, private val router: AdPresenter) :
    RecyclerView.Adapter<MinelistAdapter.Holder>() {

    /**
     * Null until setOnItemClickListener is called. It is read again on every tap, so a listener
     * set after binding still takes effect.
     */
    private var listener: ItemClickListener<MinelistEntity>? = null

    fun setOnItemClickListener(listener: ItemClickListener<MinelistEntity>) {
        this.listener = listener
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.item_icon)
        val title: TextView = view.findViewById(R.id.item_title)
        val rightText: TextView = view.findViewById(R.id.item_right_text)
        val rightImg: ImageView = view.findViewById(R.id.item_right_img)
        val arrow: ImageView = view.findViewById(R.id.item_arrow)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_mine_list, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        holder.rightText.text = item.rightText
        // An icon of 0 means no icon: the view is hidden and its old drawable is left as it was.
        holder.icon.visibility = if (item.icon != 0) View.VISIBLE else View.GONE
        if (item.icon != 0) holder.icon.setImageResource(item.icon)
        // A URL in rightImg takes precedence over rightImgResId. For example, with both set, the
        // URL is loaded and the resource is ignored.
        holder.rightImg.visibility = if (item.rightImg.isNotEmpty() || item.rightImgResId != 0) View.VISIBLE else View.GONE
        if (item.rightImg.isNotEmpty()) loadImage(holder.rightImg, item.rightImg)
        else if (item.rightImgResId != 0) holder.rightImg.setImageResource(item.rightImgResId)
        holder.arrow.visibility = if (item.showImgArrow) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener { view ->
            val l = listener
            when {
                // adapterPosition is read at click time, so it can be NO_POSITION (-1) while the
                // adapter has pending updates.
                l != null -> l.onItemClick(item, view, holder.adapterPosition)
                item.router.isNotEmpty() -> router.navigate(item.router, item.map)
            }
        }
    }
}
