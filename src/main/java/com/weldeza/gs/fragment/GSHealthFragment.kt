/*
 * Shows a weekly calorie log: a seven-day strip, a grid of preset foods, and the list of meals
 * recorded for the selected day with a half-arc progress against a calorie target. Records are
 * kept in myKuePrefs as a Gson JSON array, one array per calendar day. A week tap or a confirmed
 * meal dialog leads to refreshRecords, which reloads that day from prefs, sums the kcal and
 * replaces the adapter items. Days are numbered 1 (Monday) to 7 (Sunday), and every date is
 * derived as an offset from currentDay, so currentDay must be set before any load.
 */
package com.weldeza.gs.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.base.common.BaseActivity
import com.base.common.BaseFragment
import com.base.common.Custom
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.weldeza.gs.R
import com.weldeza.gs.adapter.GSHealthAdapter
import com.weldeza.gs.adapter.GSRecordAdapter
import com.weldeza.gs.bean.HealthEntity
import component.HalfArcView
import configs.myKuePrefs
import lib.base.app.util.DialogPoolHolder
import lib.tools.time.util.CalendarUtil
import lib.tools.time.util.DateUtil
import java.util.Calendar
import java.util.Date

class GSHealthFragment : BaseFragment() {
    /**
     * Day of the week whose records are shown, on the 1..7 scale; changed by week taps and by
     * updateWeekView.
     */
    private var selectedDay = 0
    /**
     * Today's day of the week on the same scale, set once in onViewCreated; index - currentDay
     * gives a day offset from today, e.g. today Wednesday (3) and index 1 gives -2, this week's
     * Monday.
     */
    private var currentDay = 0
    private var recordAdapter: GSRecordAdapter? = null
    private val recordKey = "KEY_RECORD"
    private val dateKey = "KEY_DATE"
    /**
     * Denominator of the arc progress and the number shown in tv_kcal_value.
     */
    private var targetKcal = 1530f
    /**
     * Index 0 colors the day-of-week and date texts of unselected items, index 1 their lunar text,
     * and index 2 all three texts of the selected item.
     */
    val weekColors = listOf(
        R.color.color_333333,
        R.color.gray,
        R.color.color_FF6A00
    )

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.gs_health_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        DialogPoolHolder.getPool("main").dismissAll()
        val time = myKuePrefs(Custom.getInstance())
            .getLong(dateKey, 0L)
        val date = Date(time)
        // Only the exact key recordKey is removed here; per-day records are stored under longer
        // keys that append a date.
        if (CalendarUtil.isExpired(date)) {
            myKuePrefs(Custom.getInstance()).edit().apply {
                remove(recordKey)
                apply()
            }
        }
        // Monday is 1, Sunday becomes 7
        currentDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1
        // Calendar.DAY_OF_WEEK counts Sunday as 1, so Sunday gives 0 after the subtraction and is
        // moved to 7; Saturday gives 7 - 1 = 6.
        if (currentDay == 0) {
            currentDay = 7
        }
        selectedDay = currentDay
        // initView must come first so recordAdapter exists when updateWeekView ends in
        // refreshRecords.
        initView()
        updateWeekView(selectedDay)
    }

    private fun initView() {
        // loadRecords also sets the visibility of btn_jump_food, so this needs the view to be
        // created.
        recordAdapter = GSRecordAdapter(loadRecords(selectedDay))
        view!!.findViewById<RecyclerView>(R.id.food_record_list).layoutManager =
            LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.food_record_list).adapter = recordAdapter
        view!!.findViewById<RecyclerView>(R.id.food_record_list).isNestedScrollingEnabled =
            false
        view!!.findViewById<RecyclerView>(R.id.food_record_list).isFocusable = false
        val foodAdapter = GSHealthAdapter(defaultFoods())
        // A preset tap opens the dialog prefilled with the food's name and its kcal as text.
        foodAdapter.itemClickListener = {
            showMealDialog(it.titile, it.power.toString())
        }
        view!!.findViewById<RecyclerView>(R.id.food_grid).layoutManager =
            GridLayoutManager(activity, 3)
        view!!.findViewById<RecyclerView>(R.id.food_grid).adapter = foodAdapter
        view!!.findViewById<RecyclerView>(R.id.food_grid).adapter?.notifyDataSetChanged()
        view!!.findViewById<RecyclerView>(R.id.food_grid).isNestedScrollingEnabled = false
        view!!.findViewById<RecyclerView>(R.id.food_grid).isFocusable = false
        view!!.findViewById<TextView>(R.id.btn_add_food)
            .setOnClickListener { showMealDialog() }
        // Each week item's tag must parse as an integer 1..7; a missing or non-numeric tag makes
        // toInt throw NumberFormatException.
        val weekClickListener = View.OnClickListener { v ->
            selectedDay = v.tag.toString().toInt()
            updateWeekView(selectedDay)
        }
        view!!.findViewById<LinearLayout>(R.id.ll_week1).setOnClickListener(weekClickListener)
        view!!.findViewById<LinearLayout>(R.id.ll_week2).setOnClickListener(weekClickListener)
        view!!.findViewById<LinearLayout>(R.id.ll_week3).setOnClickListener(weekClickListener)
        view!!.findViewById<LinearLayout>(R.id.ll_week4).setOnClickListener(weekClickListener)
        view!!.findViewById<LinearLayout>(R.id.ll_week5).setOnClickListener(weekClickListener)
        view!!.findViewById<LinearLayout>(R.id.ll_week6).setOnClickListener(weekClickListener)
        view!!.findViewById<LinearLayout>(R.id.ll_week7).setOnClickListener(weekClickListener)
        view!!.findViewById<TextView>(R.id.tv_add_record)
            .setOnClickListener { showMealDialog() }
        view!!.findViewById<TextView>(R.id.btn_jump_food)
            .setOnClickListener(JumpToFoodClickListener.getInstance())
    }

    /**
     * Empty defaults open a blank dialog; the record is saved to selectedDay as it stands when the
     * user confirms, not when the dialog opened.
     */
    private fun showMealDialog(mealBName: String = "", mealKCAL: String = "") {
        val dialog = GSAddMealRecordDialog.getInstance()
        dialog.setMealName(mealBName)
        dialog.setMealKcal(mealKCAL)
        dialog.setPositiveClickListener(object :
            GSAddMealRecordDialog.PositiveClickListener {
            override fun onCancel() {
                closeSoftInputV2()
            }

            override fun onConfirm(mealName: String, mealKCaL: Float) {
                // The entry is stamped with the current clock time, even when the selected day is
                // not today.
                val timeStr = DateUtil.format(Date(), "HH:mm")
                saveEntryAndRefresh(HealthEntity().apply {
                    titile = mealName
                    power = mealKCaL
                    add_time = timeStr
                })
            }
        })
        // When the fragment is not attached, fragmentManager is null and no dialog is shown.
        fragmentManager?.let {
            dialog.show(it, "zyHealthDialog")
        }
    }

    private fun saveEntryAndRefresh(entity: HealthEntity) {
        // The stored list is saved first and then reloaded, so the list and the kcal summary show
        // what prefs now hold.
        saveRecord(selectedDay, entity)
        refreshRecords(selectedDay)
    }

    private fun defaultFoods(): List<HealthEntity> {
        // Fixed presets; the third argument is the kcal that fills power and prefills the dialog.
        return listOf(
            HealthEntity("一杯豆浆", R.drawable.f_i_0, 62f),
            HealthEntity("一杯鸡蛋", R.drawable.f_i_1, 144f),
            HealthEntity("一个包子", R.drawable.f_i_2, 126f),
            HealthEntity("一杯饭团", R.drawable.f_i_3, 159f),
            HealthEntity("盖浇饭", R.drawable.f_i_4, 180f),
            HealthEntity("一个苹果", R.drawable.f_i_5, 48f),
            HealthEntity("一杯牛奶", R.drawable.f_i_6, 54f),
            HealthEntity("牛肉面", R.drawable.f_i_7, 127f),
        )
    }

    /**
     * All seven items are reset to unselected colors before one is highlighted; an index outside
     * 1..7 highlights Monday, yet selectedDay keeps that index, so records load for its own offset
     * (index 9 with currentDay 3 reads the day six ahead).
     */
    private fun updateWeekView(index: Int) {
        setWeekItemColors(view!!.findViewById(R.id.ll_week1), weekColors[0], weekColors[0], weekColors[1])
        setWeekItemColors(view!!.findViewById(R.id.ll_week2), weekColors[0], weekColors[0], weekColors[1])
        setWeekItemColors(view!!.findViewById(R.id.ll_week3), weekColors[0], weekColors[0], weekColors[1])
        setWeekItemColors(view!!.findViewById(R.id.ll_week4), weekColors[0], weekColors[0], weekColors[1])
        setWeekItemColors(view!!.findViewById(R.id.ll_week5), weekColors[0], weekColors[0], weekColors[1])
        setWeekItemColors(view!!.findViewById(R.id.ll_week6), weekColors[0], weekColors[0], weekColors[1])
        setWeekItemColors(view!!.findViewById(R.id.ll_week7), weekColors[0], weekColors[0], weekColors[1])
        val selectedWeek: LinearLayout = when (index) {
            1 -> view!!.findViewById(R.id.ll_week1)
            2 -> view!!.findViewById(R.id.ll_week2)
            3 -> view!!.findViewById(R.id.ll_week3)
            4 -> view!!.findViewById(R.id.ll_week4)
            5 -> view!!.findViewById(R.id.ll_week5)
            6 -> view!!.findViewById(R.id.ll_week6)
            7 -> view!!.findViewById(R.id.ll_week7)
            else -> view!!.findViewById(R.id.ll_week1)
        }
        setWeekItemColors(selectedWeek, weekColors[2], weekColors[2], weekColors[2])
        selectedDay = index
        // tv_day i shows the day of month at offset i - currentDay, so the strip always covers
        // Monday to Sunday of the current week.
        for (i in 1..7) {
            val tvDay = when (i) {
                1 -> view!!.findViewById<TextView>(R.id.tv_day1)
                2 -> view!!.findViewById<TextView>(R.id.tv_day2)
                3 -> view!!.findViewById<TextView>(R.id.tv_day3)
                4 -> view!!.findViewById<TextView>(R.id.tv_day4)
                5 -> view!!.findViewById<TextView>(R.id.tv_day5)
                6 -> view!!.findViewById<TextView>(R.id.tv_day6)
                7 -> view!!.findViewById<TextView>(R.id.tv_day7)
                else -> null
            }
            tvDay?.text = CalendarUtil.getFormatDay(i - currentDay, "dd")
        }
        for (i in 1..7) {
            val tvDay = when (i) {
                1 -> view!!.findViewById<TextView>(R.id.lunarDay1)
                2 -> view!!.findViewById<TextView>(R.id.lunarDay2)
                3 -> view!!.findViewById<TextView>(R.id.lunarDay3)
                4 -> view!!.findViewById<TextView>(R.id.lunarDay4)
                5 -> view!!.findViewById<TextView>(R.id.lunarDay5)
                6 -> view!!.findViewById<TextView>(R.id.lunarDay6)
                7 -> view!!.findViewById<TextView>(R.id.lunarDay7)
                else -> null
            }
            // Same offsets as the dates above, giving the lunar label of each shown day.
            tvDay?.text = getLunarDayText(i - currentDay)
        }
        refreshRecords(selectedDay)
    }

    private fun getLunarDayText(indexGap: Int):String{
        val calendar = CalendarUtil.getCalendar(indexGap)
        val year = calendar[Calendar.YEAR]
        // Calendar.MONTH is zero-based, so one is added to get 1..12.
        val month = calendar[Calendar.MONTH] + 1
        val day = calendar[Calendar.DAY_OF_MONTH]
        var lunarText = CalendarUtil.getLunarDay(year, month, day)
        if (lunarText.isEmpty()) {
            // fall back to the second, then the first entry
            val lunar = CalendarUtil.getLunarDays(year, month, day)
            // Requires getLunarDays to return at least two entries; a shorter array would throw
            // here.
            lunarText = lunar[1]
            if (lunarText.isEmpty()) {
                lunarText = lunar[0]
            }
        }
        return lunarText
    }

    /**
     * Assumes weekItem's first three children are TextViews in the order day of week, date, lunar;
     * any other child type makes the cast throw. The color arguments are resource ids resolved
     * with ContextCompat.
     */
    private fun setWeekItemColors(
        weekItem: ViewGroup,
        dayOfWeekColor: Int,
        dateColor: Int,
        lunarColor: Int
    ) {
        for (i in 0..2) {
            val textView = weekItem.getChildAt(i) as TextView
            when (i) {
                0 -> textView.setTextColor(
                    ContextCompat.getColor(
                        textView.context,
                        dayOfWeekColor
                    )
                )
                1 -> textView.setTextColor(ContextCompat.getColor(textView.context, dateColor))
                2 -> textView.setTextColor(ContextCompat.getColor(textView.context, lunarColor))
            }
        }
    }

    // Records are stored per day under the record key plus the date
    private fun loadRecords(index: Int): List<HealthEntity> {
        // The key is recordKey followed by the yyyy-MM-dd date of that day's offset from today.
        val key = recordKey + formatDateKey(index)
        val json = myKuePrefs(Custom.getInstance())
            .getString(key, "[]") ?: "[]"
        val entities: List<HealthEntity> = Gson().fromJson(json, object :
            TypeToken<List<HealthEntity>>() {}.type)
        // Runs on every load, including the one inside saveRecord, so the jump button is visible
        // only while the loaded day has records.
        view!!.findViewById<TextView>(R.id.btn_jump_food).visibility =
            if (entities.isNotEmpty()) View.VISIBLE else View.GONE
        return entities
    }

    private fun saveRecord(index: Int, entity: HealthEntity) {
        // Read-modify-write: the new entry is appended to the end of the stored list, and
        // identical entries are kept as separate records.
        val mutableList = loadRecords(index).toMutableList()
        mutableList.add(entity)
        val json = Gson().toJson(mutableList)
        val key = recordKey + formatDateKey(index)
        myKuePrefs(Custom.getInstance()).edit().apply {
            putString(key, json)
            apply()
        }
    }

    private fun refreshRecords(index: Int) {
        val records = loadRecords(index)
        updateKcalSummary(records)
        recordAdapter?.items = records
        recordAdapter?.notifyDataSetChanged()
    }

    private fun updateKcalSummary(recordList: List<HealthEntity>) {
        var sum = 0f
        // The sum over power is 0 for an empty list; the text shows the target, while the arc
        // receives both the sum and the target.
        recordList.forEach { sum += it.power }
        view!!.findViewById<TextView>(R.id.tv_kcal_value).text = targetKcal.toString()
        view!!.findViewById<HalfArcView>(R.id.half_arc_progress)
            .setCurrentProgress(sum, targetKcal)
    }

    private fun formatDateKey(index: Int): String {
        // For example, index 7 with currentDay 5 formats the date two days after today.
        return CalendarUtil.getFormatDay(index - currentDay, "yyyy-MM-dd")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Finds every GSMainFragment among the current activity's top-level fragments and calls
     * selectBottomTab(2) on it; if there is no current activity or no such fragment, the click
     * does nothing.
     */
    private class JumpToFoodClickListener : View.OnClickListener {

        override fun onClick(v: View?) {
            BaseActivity.getCurrentActivity()?.let { mainActivity ->
                mainActivity.supportFragmentManager.let { fragmentManager ->
                    fragmentManager.fragments
                }?.let {
                    it.forEach { fragment ->
                        if (fragment is GSMainFragment) {
                            fragment.selectBottomTab(2)
                        }
                    }
                }
            }
        }

        companion object {
            /**
             * One instance is shared by every click; the listener holds no state.
             */
            private val INSTANCE = JumpToFoodClickListener()

            fun getInstance(): JumpToFoodClickListener {
                return INSTANCE
            }
        }
    }
}
