/*
 * Extension properties for the walk screen layout, all delegating to SyntheticViews.find with
 * their element types. Each read walks the fragment's current view tree again, so code that
 * touches one view many times can hold it in a local. After onDestroyView every property yields
 * null, and since Kotlin sees a platform type here, calls on it need ?. to avoid a
 * NullPointerException.
 */
package kotlinx.android.synthetic.main.fragment_walk

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager
import com.google.android.material.tabs.TabLayout
import com.viewpagerindicator.IconPageIndicator
import com.weldeza.module.walk.R
import component.CirclePercentView
import component.XYScrollView
import kotlinx.android.synthetic.main.SyntheticViews

/** The view properties of layout fragment_walk, as Kotlin's Android extensions generate them (null before the view exists). */
val Fragment.coin0 get() = SyntheticViews.find<TextView>(this, R.id.coin0)
/**
 * The four coin ids and four float_coin ids each have their own property, with no indexed
 * accessor, so code that handles them by index must map the index to a property itself.
 */
val Fragment.coin1 get() = SyntheticViews.find<TextView>(this, R.id.coin1)
val Fragment.coin2 get() = SyntheticViews.find<TextView>(this, R.id.coin2)
val Fragment.coin3 get() = SyntheticViews.find<TextView>(this, R.id.coin3)
val Fragment.float_coin0 get() = SyntheticViews.find<TextView>(this, R.id.float_coin0)
val Fragment.float_coin1 get() = SyntheticViews.find<TextView>(this, R.id.float_coin1)
val Fragment.float_coin2 get() = SyntheticViews.find<TextView>(this, R.id.float_coin2)
val Fragment.float_coin3 get() = SyntheticViews.find<TextView>(this, R.id.float_coin3)
val Fragment.activity_coin get() = SyntheticViews.find<ImageView>(this, R.id.activity_coin)
val Fragment.activity_coin_text get() = SyntheticViews.find<TextView>(this, R.id.activity_coin_text)
val Fragment.rv_activity get() = SyntheticViews.find<RecyclerView>(this, R.id.rv_activity)
/**
 * activity_banner is typed as a RecyclerView; the paging views are activity_viewpager and
 * activity_indicator.
 */
val Fragment.activity_banner get() = SyntheticViews.find<RecyclerView>(this, R.id.activity_banner)
val Fragment.activity_title get() = SyntheticViews.find<TextView>(this, R.id.activity_title)
val Fragment.activity_viewpager get() = SyntheticViews.find<AutoScrollViewPager>(this, R.id.activity_viewpager)
val Fragment.activity_indicator get() = SyntheticViews.find<IconPageIndicator>(this, R.id.activity_indicator)
val Fragment.clRank get() = SyntheticViews.find<View>(this, R.id.clRank)
val Fragment.tvCurrentTime get() = SyntheticViews.find<TextView>(this, R.id.tvCurrentTime)
/**
 * mTabLayout and vpCountryRank are looked up separately; nothing here links the tabs to the pager.
 */
val Fragment.mTabLayout get() = SyntheticViews.find<TabLayout>(this, R.id.mTabLayout)
val Fragment.vpCountryRank get() = SyntheticViews.find<ViewPager>(this, R.id.vpCountryRank)
val Fragment.txt_walk_number get() = SyntheticViews.find<TextView>(this, R.id.txt_walk_number)
val Fragment.txt_walk_number_tip get() = SyntheticViews.find<TextView>(this, R.id.txt_walk_number_tip)
val Fragment.btn_walk_coin get() = SyntheticViews.find<TextView>(this, R.id.btn_walk_coin)
/**
 * These are custom component types, so if the class behind either id changes in the layout, it
 * shows up only as a ClassCastException at the use site.
 */
val Fragment.sv_xy get() = SyntheticViews.find<XYScrollView>(this, R.id.sv_xy)
val Fragment.circle_percent_progress get() = SyntheticViews.find<CirclePercentView>(this, R.id.circle_percent_progress)
/**
 * Typed as a plain View, so only View members can be reached without a cast.
 */
val Fragment.llWeather get() = SyntheticViews.find<View>(this, R.id.llWeather)
val Fragment.tvLocation get() = SyntheticViews.find<TextView>(this, R.id.tvLocation)
val Fragment.ivWeather get() = SyntheticViews.find<ImageView>(this, R.id.ivWeather)
val Fragment.tvWeather get() = SyntheticViews.find<TextView>(this, R.id.tvWeather)
val Fragment.tvTemperature get() = SyntheticViews.find<TextView>(this, R.id.tvTemperature)
