/*
 * Renders a mixed news feed in a RecyclerView: the view type picks one of three layouts registered
 * in init, and convert sends the holder to a binder for a single-image article, a multi-image
 * article or an ad row. Article rows load images with Glide and open the item's url through
 * AdPresenter.navigate when tapped, while ad rows host a View carried by the item.
 */
package com.weldeza.module.walk.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import lib.base.common.router.AdPresenter
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.weldeza.module.walk.R
import com.weldeza.module.walk.data.AdViewEntity
import com.weldeza.module.walk.data.NewsAdBaseEntity
import com.weldeza.module.walk.data.NewsListEntity

class NewsAdapter(val viewType: String) :
    BaseMultiItemQuickAdapter<NewsAdBaseEntity, BaseViewHolder>(null) {
    /**
     * Types 0 and 1 must be carried by NewsListEntity items and type 2 by AdViewEntity items,
     * because convert casts by type.
     */
    init {
        addItemType(
            0,
            R.layout.item_news_list_single_img
        )
        addItemType(
            1,
            R.layout.item_news_list_multi_img
        )
        addItemType(
            2,
            R.layout.item_news_ad
        )
    }

    private fun bindAdView(helper: BaseViewHolder, item: AdViewEntity) {
        val frameLayout = helper.getView<FrameLayout>(R.id.frame_ad)
        val line = helper.getView<TextView>(R.id.line)
        val adView = item.adView
        // Holders are recycled, so both branches set visibility explicitly; a holder that once
        // showed an ad is hidden again when bound to an entry without one.
        if (adView == null) {
            frameLayout.visibility = View.GONE
            line.visibility = View.GONE
        } else {
            frameLayout.visibility = View.VISIBLE
            line.visibility = View.VISIBLE
            // A View can have only one parent, so the ad is first detached from any earlier
            // container, such as a previous holder; addView would throw otherwise.
            frameLayout.removeAllViews()
            (adView.parent as? ViewGroup)?.removeView(adView)
            frameLayout.addView(adView)
        }
    }

    private fun bindMultiImgItem(helper: BaseViewHolder, item: NewsListEntity) {
        helper.getView<TextView>(R.id.tv_title2).text = item.title
        helper.getView<TextView>(R.id.tv_source2).text = item.source
        // At most three images are shown, one per slot in order; with two URLs only iv_img1 and
        // iv_img2 are loaded, and URLs past the third are ignored.
        if (item.content_img_list.isNotEmpty()) {
            Glide.with(context).load(item.content_img_list.get(0)).into(helper.getView<ImageView>(R.id.iv_img1))
            if (item.content_img_list.size > 1) {
                Glide.with(context).load(item.content_img_list.get(1)).into(helper.getView<ImageView>(R.id.iv_img2))
            }
            if (item.content_img_list.size > 2) {

                Glide.with(context).load(item.content_img_list.get(2)).into(helper.getView<ImageView>(R.id.iv_img3))
            }
        }
        // The listener is set again on every bind so the closure captures the item now in this
        // holder, not one from an earlier binding.
        helper.itemView.setOnClickListener {
            AdPresenter.navigate(
                "/module_task/x5page",
                mapOf("url" to item.url, "title" to item.title, "show_toolbar" to true)
            )
        }
    }

    private fun bindSingleImgItem(helper: BaseViewHolder, item: NewsListEntity) {
        helper.getView<TextView>(R.id.tv_title1).text = item.title
        helper.getView<TextView>(R.id.tv_source1).text = item.source
        if (item.content_img_list.isNotEmpty()) {
            Glide.with(context).load(item.content_img_list.get(0)).into(helper.getView<ImageView>(R.id.iv_image1))
        }
        helper.itemView.setOnClickListener {
            AdPresenter.navigate(
                "/module_task/x5page",
                mapOf("url" to item.url, "title" to item.title, "show_toolbar" to true)
            )
        }
    }

    override fun convert(helper: BaseViewHolder, item: NewsAdBaseEntity) {
        // The branch follows the holder's view type, not the item's class; a type outside 0 to 2
        // binds nothing.
        when (helper.itemViewType) {
            0 -> {
                bindSingleImgItem(helper, item as NewsListEntity)
            }
            1 -> {
                bindMultiImgItem(helper, item as NewsListEntity)
            }
            2 -> {
                bindAdView(helper, item as AdViewEntity)
            }
        }
    }
}
