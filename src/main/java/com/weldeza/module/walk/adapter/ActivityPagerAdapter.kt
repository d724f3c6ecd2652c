/*
 * Feeds a looping banner ViewPager with ActivityEntity images and supplies its indicator icons.
 * setItems replaces the list and notifies the pager. getCount reports Integer.MAX_VALUE for two or
 * more items so swiping seems endless, and instantiateItem maps any position back to an item by
 * modulo. Each page is a new ImageView loaded by Glide; tapping it starts a download through
 * DownloadEntrance and reports an event, or shows a toast when the link is empty. getItemPosition
 * returns POSITION_NONE so all pages are rebuilt after a data change.
 */
package com.weldeza.module.walk.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.base.common.util.ToastUtils
import com.weldeza.module.walk.R
import com.weldeza.module.walk.data.ActivityEntity

import app.sdk.EventReporter

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.viewpagerindicator.IconPagerAdapter

import utils.download.DownloadEntrance

class ActivityPagerAdapter : PagerAdapter(), IconPagerAdapter {


    private val items = ArrayList<ActivityEntity>()


    override fun getIconResId(index: Int): Int {
        return R.drawable.selector_activity_indicator
    }

    /**
     * This matches getCount not looping a single item, so one banner gets no indicator icons.
     */
    override fun getIconCount(): Int {
        return if (this.items.size > 1) {
            this.items.size
        } else {
            0
        }
    }

    fun setItems(data: List<ActivityEntity>?) {
        // A null list is ignored, and items == data compares contents in order, so an equal list
        // skips the rebuild.
        if (null == data || items == data) return
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }


    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        if (obj is View) {
            container.removeView(obj)
        }
    }

    override fun getCount(): Int {
        //轮播
        return if (items.size > 1) {
            Integer.MAX_VALUE
        } else if (items.size == 1) {
            1
        } else {
            0
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Example: with 3 items, position 7 shows items[7 % 3] = items[1]. With an empty list
        // getCount is 0, so no page is requested and the modulo never divides by zero.
        val item = items[position % items.size]
        val contentView = ImageView(container.context)
        contentView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        contentView.scaleType = ImageView.ScaleType.FIT_XY

        val result = item.img
        // DATA caches the original downloaded bytes on disk.
        val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA)

        if (result.endsWith(".gif", true)) {//gif处理
            Glide.with(contentView.context).asGif().load(result).apply(options).apply {
                into(contentView)
            }
        } else {
            Glide.with(contentView.context).load(result).apply(options).apply {
                into(contentView)
            }
        }


        // The link is captured when the page is built; a later setItems reaches the listener only
        // once the page is recreated.
        val url = item.link
        contentView.setOnClickListener {

            if (url.isNotEmpty()) {
                contentView.context?.let {
                    DownloadEntrance().downloadAPK(
                        context = it,
                        downtype = "ActivityAdapter",
                        url = url,
                        downloadFrom = "",
                        sspName = "",
                        strategyId = 0
                    )
                }
                EventReporter.reportDdP("dd_c_" + item.campaign_id)

            } else {
                ToastUtils.toast("精心准备中，敬请期待~")
            }
        }
        container.addView(contentView)
        return contentView
    }

    //返回POSITION_NONE，数据变化时重建页面
    override fun getItemPosition(obj: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    override fun isViewFromObject(view: View, o: Any): Boolean {
        // The key returned by instantiateItem is the ImageView itself, so identity comparison
        // matches page to view.
        return view === o
    }

}
