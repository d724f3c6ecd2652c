package com.weldeza.module.walk.adapter

import android.view.View
import android.widget.ImageView

import com.base.common.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.weldeza.module.walk.R
import com.weldeza.module.walk.data.ActivityEntity

import configs.loadImage

import e.c.a.d_2
import e.c.a.p.k.c.j_2
import e.c.a.p.k.c.v_2
import e.c.a.t.g_2

import l.u1.u_2

class ActivityHotAdapter : BaseQuickAdapter<ActivityEntity, BaseViewHolder>(R.layout.item_activity_list) {


    override fun convert(holder: BaseViewHolder, item: ActivityEntity) {
        val view = holder.getView<ImageView>(R.id.iv_img)
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        view.loadImage(item.img)
        val options = g_2().apply { h1(j_2(), v_2(ScreenUtils.dpToPx(8f))) }
        val result = item.img
        if (u_2.G1(result, ".gif", true)) {//gif处理
            d_2.D(view.context).w().q(result).apply {
                b(options)
                B(view)
            }
        } else {
            d_2.D(view.context).q(result).apply {
                b(options)
                B(view)
            }
        }
    }
}
