/*
 * Binds each ActivityEntity in a list to its item image, loaded from item.img by Glide with
 * center-crop and corners rounded by 8dp converted to pixels. GIF URLs take Glide's GIF path so
 * they can animate; every other URL loads as a plain image.
 */
package com.weldeza.module.walk.adapter

import android.view.View
import android.widget.ImageView

import com.base.common.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.weldeza.module.walk.R
import com.weldeza.module.walk.data.ActivityEntity

import configs.loadImage

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

class ActivityHotAdapter : BaseQuickAdapter<ActivityEntity, BaseViewHolder>(R.layout.item_activity_list) {


    override fun convert(holder: BaseViewHolder, item: ActivityEntity) {
        val view = holder.getView<ImageView>(R.id.iv_img)
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        view.loadImage(item.img)
        // The corner radius is computed in pixels so it matches 8dp on any screen density.
        val options = RequestOptions().transform(CenterCrop(), RoundedCorners(ScreenUtils.dpToPx(8f).toInt()))
        val result = item.img
        // endsWith ignores case, so ".GIF" also goes through asGif; a URL with anything after
        // ".gif", such as a query string, takes the plain path.
        if (result.endsWith(".gif", true)) {//gif处理
            Glide.with(view.context).asGif().load(result).apply(options).apply {
                into(view)
            }
        } else {
            Glide.with(view.context).load(result).apply(options).apply {
                into(view)
            }
        }
    }
}
