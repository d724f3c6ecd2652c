/*
 * Gets a fragment-scoped view model lazily and observes its clock list. Each emitted list gets a
 * new adapter whose rows show the name, the streak and a button. The button sends the row's index
 * back to clockIn. loadClocks runs only after the observer is in place.
 */
package com.weldeza.gs.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.base.common.BaseFragment
import com.weldeza.gs.R
import com.weldeza.gs.adapter.KotlinDataAdapter
import com.weldeza.gs.bean.ClockEntity
import com.weldeza.gs.modle.HwClockViewModel

/** The seven daily habit check-ins and their streaks. */
@Route(path = "/rr_gs/gs_clock")
class GSClockFragment : BaseFragment() {
    /**
     * ViewModelProviders.of(this) scopes the model to this fragment, so the same instance comes
     * back after a configuration change.
     */
    private val viewModel: HwClockViewModel by lazy {
        ViewModelProviders.of(this).get(HwClockViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.gs_clock_fragment, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { router.back() }
        val list = requireView().findViewById<RecyclerView>(R.id.gs_clock_list)
        list.layoutManager = LinearLayoutManager(activity)
        // Every emission builds a fresh adapter over the new list, so the whole list is redrawn
        // instead of single rows.
        viewModel.clockLiveData.observe(this, Observer { clocks ->
            list.adapter = KotlinDataAdapter.Builder<ClockEntity>()
                .setItems(clocks)
                .setLayoutId(R.layout.item_clock)
                .setItemBind { itemView, clock ->
                    itemView.findViewById<TextView>(R.id.clock_name).text = clock.name
                    itemView.findViewById<TextView>(R.id.clock_days).text = "已连续打卡${clock.continuTime}天"
                    itemView.findViewById<TextView>(R.id.clock_btn).apply {
                        // The button stays clickable after a check-in; what clockIn does with an
                        // already checked-in index is up to the view model.
                        text = if (clock.isclock) "已打卡" else "打卡"
                        // indexOf returns the position of the first entry equal to clock, and that
                        // position is the one passed to clockIn.
                        setOnClickListener { viewModel.clockIn(clocks.indexOf(clock)) }
                    }
                }
                .build()
        })
        // Called after observe is registered, so the loaded list reaches the adapter.
        viewModel.loadClocks()
    }
}
