/*
 * convert only loads each item's img into iv_img. The click listener set in init reads the item at
 * the tapped position and then picks an action by its link.
 */
package com.weldeza.module.walk.adapter

import android.widget.ImageView
import com.base.common.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.weldeza.module.walk.R
import com.weldeza.module.walk.data.ActivityEntity
import app.sdk.EventReporter
import configs.loadImage
import utils.download.DownloadEntrance

/** The banner activities, one wide picture each; a tap downloads or opens its link. */
class ActivityBannerAdapter : BaseQuickAdapter<ActivityEntity, BaseViewHolder>(R.layout.item_activity_list) {
    init {
        setOnItemClickListener { _, view, position ->
            val item = data.getOrNull(position) ?: return@setOnItemClickListener
            if (item.link.isNotEmpty()) {
                // A non-empty link goes to DownloadEntrance with the tag "ActivityAdapter". The
                // tap is then reported as "dd_c_" plus campaign_id, for example "dd_c_12".
                DownloadEntrance().downloadAPK(view.context, "ActivityAdapter", item.link, "", "", 0)
                EventReporter.reportDdP("dd_c_" + item.campaign_id)
            } else {
                // An empty link only shows the "coming soon" toast, and nothing is reported.
                ToastUtils.toast("精心准备中，敬请期待~")
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: ActivityEntity) {
        holder.getView<ImageView>(R.id.iv_img).loadImage(item.img)
    }
}
