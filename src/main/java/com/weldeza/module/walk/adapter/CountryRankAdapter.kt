/*
 * Binds UserRank rows of a step ranking list, with avatar and sex icon loaded through Glide and
 * the name and step count set as text. The row's layout position picks the style. Position 0 is
 * the current user's own row, positions 1 to 3 show medal images through applyTopRank, and every
 * later row shows its numeric rank in gray. Because holders are recycled, each branch sets the
 * visibility and colors it depends on.
 */
package com.weldeza.module.walk.adapter

import android.widget.ImageView

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.weldeza.module.walk.R
import com.weldeza.module.walk.data.UserRank

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class CountryRankAdapter : BaseQuickAdapter<UserRank, BaseViewHolder>(R.layout.item_countryrank) {
    /**
     * Medal rows hide the text rank, show imageResId and color both step texts orange.
     */
    private fun applyTopRank(helper: BaseViewHolder, @DrawableRes imageResId: Int) {
        helper.setVisible(R.id.tvRank, false)
        helper.setVisible(R.id.ivRank, true)
        helper.setImageResource(R.id.ivRank, imageResId)
        helper.setTextColor(R.id.tvStep, ContextCompat.getColor(context, R.color.origin_FFFF5700))
        helper.setTextColor(
            R.id.tvStepNumb,
            ContextCompat.getColor(context, R.color.origin_FFFF5700)
        )
    }

    override fun convert(helper: BaseViewHolder, item: UserRank) {
        val ivPersonIcon = helper.getView<ImageView>(R.id.ivPersonIcon)
        val ivSex = helper.getView<ImageView>(R.id.ivSex)
        // A failed avatar load falls back to img_head_man.
        Glide.with(context).load(item.avatar)
            .apply(RequestOptions().error(R.drawable.img_head_man))
            .into(ivPersonIcon)

        helper.setText(R.id.tvStepNumb, item.steps.toString())
        helper.setText(R.id.tvName, item.nickname)
        // sex 0 selects the woman icon; any other value selects the man icon.
        Glide.with(context).load(if (item.sex == 0) R.drawable.svg_woman else R.drawable.svg_man).into(ivSex)
        // Reset for every row, since a recycled holder may come from position 0, the only row that
        // shows it.
        helper.setGone(R.id.tvUserRank, true)
        // Keyed on layoutPosition, not item.rank, so the first row is always styled as the user's
        // own entry.
        when (helper.layoutPosition) {
            0 -> {
                helper.setVisible(R.id.tvRank, true)
                helper.setText(R.id.tvRank, "我")
                helper.setVisible(R.id.ivRank, false)
                helper.setText(R.id.tvName, "本人")
                helper.setTextColor(
                    R.id.tvStep,
                    ContextCompat.getColor(context, R.color.green_FF00A861)
                )
                helper.setTextColor(
                    R.id.tvStepNumb,
                    ContextCompat.getColor(context, R.color.green_FF00A861)
                )
                helper.setGone(R.id.tvUserRank, false)
                val rankStr =
                    context.resources.getString(R.string.step_rank)
                // A rank of 0 is shown as "999+"; rank 42 fills step_rank with 42.
                val format = String.format(rankStr, if (item.rank == 0) "999+" else item.rank)
                helper.setText(R.id.tvUserRank, format)
            }
            1 -> applyTopRank(helper, R.drawable.rank_1)
            2 -> applyTopRank(helper, R.drawable.rank_2)
            3 -> applyTopRank(helper, R.drawable.rank_3)
            else -> {
                helper.setVisible(R.id.tvRank, true)
                // Rows from position 4 on show item.rank itself, which need not equal the row
                // position.
                helper.setText(R.id.tvRank, item.rank.toString())
                helper.setVisible(R.id.ivRank, false)
                helper.setTextColor(
                    R.id.tvStep,
                    ContextCompat.getColor(context, R.color.gray_FF737373)
                )
                helper.setTextColor(
                    R.id.tvStepNumb,
                    ContextCompat.getColor(context, R.color.gray_FF737373)
                )
            }
        }
    }
}
