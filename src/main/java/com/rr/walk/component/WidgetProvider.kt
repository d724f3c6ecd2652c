/*
 * Renders a home-screen widget from values already stored in shared preferences: step count and
 * distance, current-hour and tomorrow's weather, location, a rotating activity entry, the lunar
 * date and two almanac lines. It also turns widget taps into app launches. On a system update,
 * onUpdate calls createRemoteViews, which fills one full RemoteViews through the companion's
 * update* functions and applies it to the given ids. Called on their own with update = true, those
 * functions fill a fresh RemoteViews and hand it to pushUpdate, which merges it into every
 * instance of this provider. Taps come back as broadcasts to onReceive, which launches
 * MainActivity, advances "__calendar_index__" and redraws the activity area.
 */
package com.rr.walk.component

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.os.Bundle
import android.widget.RemoteViews
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import lib.base.common.router.AdPresenter
import project.base.common.utils.ForegroundUtils
import com.base.common.BaseApplication
import com.base.common.Custom
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.AppWidgetTarget
import com.google.gson.reflect.TypeToken
import com.rr.walk.MainActivity
import com.rr.walk.R
import configs.Constants
import configs.getCustomOkHttp
import configs.getPreferences
import configs.getResponseCode
import data.CalendarEntity
import data.WeatherModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import service.ITaskService
import lib.tools.time.util.CalendarUtil
import app.support.WeatherUtils as WeatherIconMapper

class WidgetProvider : AppWidgetProvider() {

    /**
     * Resolves the component for the given activity class and returns true if it is the base
     * activity of one of up to 10 tasks from getRunningTasks. Returns false when the intent
     * resolves to no component.
     */
    private fun isActivityRunning(activity: Class<*>): Boolean {
        val context = BaseApplication.app2
        val intent = Intent(context, activity)
        val cmpName = intent.resolveActivity(context.packageManager)
        var flag = false
        if (cmpName != null) {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val taskInfoList = am.getRunningTasks(10)
            taskInfoList.forEach {
                if (it.baseActivity == cmpName) {
                    flag = true
                    // return@forEach only ends this lambda call, so the remaining tasks are still
                    // visited; once set, flag stays true.
                    return@forEach
                }
            }
        }
        return flag
    }

    /**
     * 当用户调整小部件大小时，onAppWidgetOptionsChanged()方法被被调用并返回调整大小的大小范围
     */
    override fun onAppWidgetOptionsChanged(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetId: Int,
        newOptions: Bundle?
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
    }

    /**
     * 当进行widget的删除时被调用。
     */
    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
    }

    /**
     * 在最后一个应用小部件实例被删除之后调用(一个App应用中的Widget可能有多个实例组成)
     */
    override fun onDisabled(context: Context?) {
        super.onDisabled(context)
    }

    /**
     * 第一次创建widget时才会调用.
     */
    override fun onEnabled(context: Context?) {
        super.onEnabled(context)
        // 通知服务端完成任务
        GlobalScope.launch {
            // Runs when the first instance is placed: it posts to "/bddTask/finishTask" with the
            // id parameter on a background coroutine.
            Custom.instance.getCustomOkHttp()
                .post {
                    setUrl("/bddTask/finishTask")
                    setParams(mapOf("id" to 43))
                    setResponseHandler { response ->
                        val code = getResponseCode(response)
                        // A null or non-zero response code leaves the task service untouched; only
                        // code 0 looks it up by router path and calls refresh(false).
                        if (code != null && code == 0) {
                            val service =
                                AdPresenter.router.navigation("/task/service") as ITaskService
                            service.refresh(false)
                        }
                    }
                    // Network or parse failures are dropped here, with no retry.
                    setOnError { }
                }
        }
    }

    /**
     * 广播的媒介，接收特定消息并解析；
     * 这里处理小部件的点击事件
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        // super dispatches the standard widget broadcasts to the overrides in this class; the two
        // custom actions checked below are handled only here.
        super.onReceive(context, intent)
        intent?.let {
            isActivityRunning(MainActivity::class.java)
            // widgetClickAction is the whole-widget click registered in createRemoteViews; it
            // simply opens MainActivity.
            if (it.action == widgetClickAction) {
                // 在这里点击事件
                val intent = Intent()
                intent.component = ComponentName(
                    BaseApplication.app2.packageName,
                    MainActivity::class.java.name
                )
                // Starting an activity from the application context requires
                // FLAG_ACTIVITY_NEW_TASK; without it startActivity throws.
                intent.flags = FLAG_ACTIVITY_NEW_TASK
                BaseApplication.app2.startActivity(intent)
            } else if (it.action == widgetClickActivityAction) {
                // The URL is the extra that updateActivity puts on the activity-area click.
                val url = it.getStringExtra("url")
                // The URL is honoured only if it still equals a target_url in the stored
                // "__calendar__" config. A missing, empty or stale URL falls through to a plain
                // launch.
                if (!url.isNullOrEmpty() && isConfiguredActivityUrl(url)) {
                    // Stores the source as "push" and the URL in Constants, and also passes the
                    // URL as the "push" extra.
                    Constants.getPushSource = "push"
                    Constants.getPushUrl = url
                    context?.let { c ->
                        val intent = Intent(BaseApplication.app2, MainActivity::class.java)
                        intent.addFlags(FLAG_ACTIVITY_NEW_TASK)
                        intent.putExtra("push", url)
                        c.startActivity(intent)
                    }
                } else {
                    val intent = Intent(BaseApplication.app2, MainActivity::class.java)
                    intent.flags = FLAG_ACTIVITY_NEW_TASK
                    BaseApplication.app2.startActivity(intent)
                }
                // 进行切换
                val index = Custom.instance.getPreferences().getInt("__calendar_index__", 0)
                Custom.instance.getPreferences().edit {
                    putInt("__calendar_index__", index + 1)
                }
                // 需要更新
                context?.let { c ->
                    Companion.updateActivity(c, update = true)
                }
            }
        }
    }

    /**
     * 小部件从备份恢复后调用
     */
    override fun onRestored(context: Context?, oldWidgetIds: IntArray?, newWidgetIds: IntArray?) {
        super.onRestored(context, oldWidgetIds, newWidgetIds)
    }

    /**
     * 在app的widget被添加或需要更新的时候调用.
     */
    @SuppressLint("ShortAlarm")
    override fun onUpdate(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetIds: IntArray?
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        // Delegates the full redraw of exactly the ids the system passed in.
        updateWidgets(context, appWidgetManager, appWidgetIds)
    }

    /**
     * Does nothing when the context, manager or ids are null; otherwise it replaces the whole
     * layout of those ids with a freshly built RemoteViews.
     */
    private fun updateWidgets(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetIds: IntArray?
    ) {
        context?.let { lContext ->
            appWidgetManager?.let { aManager ->
                appWidgetIds?.let { ids ->
                    aManager.updateAppWidget(ids, createRemoteViews(lContext))
                    val cl = System.currentTimeMillis()
                    // "widget_update" is rewritten only when at least 3,600,000 ms (one hour)
                    // separate now from the stored time. abs also catches a stored time in the
                    // future; with the default 0, the first call always writes.
                    if (abs(cl - Custom.instance.getPreferences().getLong("widget_update", 0)) >= 3600000) {
                        // 没有更新超过1小时
                        Custom.instance.getPreferences().edit {
                            putLong("widget_update", System.currentTimeMillis())
                        }
                    }
                }
            }
        }
    }

    companion object {

        /**
         * Used by getWidgetClassName to build the ComponentName that pushUpdate targets.
         */
        private val className = WidgetProvider::class.java.name

        /**
         * Both action strings are set on the click PendingIntents and compared against the
         * broadcast action in onReceive.
         */
        const val widgetClickAction = "widget_click_action"
        const val widgetClickActivityAction = "widget_click_activity_action"

        /**
         * Returns false for a missing or empty "__calendar__" string, a null parse result or a
         * null icon_conf. Otherwise it returns true if any entry's target_url equals url.
         */
        private fun isConfiguredActivityUrl(url: String): Boolean {
            val calendar = Custom.instance.getPreferences().getString("__calendar__", "") ?: ""
            if (calendar.isEmpty()) {
                return false
            }
            val c = Constants.getGson().fromJson<CalendarEntity>(calendar, CalendarEntity::class.java)
            return c?.icon_conf?.any { it?.target_url == url } ?: false
        }

        /**
         * Treats each step as 0.6 m and formats kilometres with two decimals; for example 12345
         * steps gives 7407.0 m, which becomes "7.41". The float product loses precision for very
         * large sums.
         */
        private fun formatKilometers(sum: Long): String {
            val format = 0.6f * sum

            return "%.2f".format(format / 1000)
        }

        /**
         * Returns without touching any widget when ForegroundUtils.canUpdateWidget reports false
         * for this manager.
         */
        private fun pushUpdate(context: Context, remoteViews: RemoteViews) {
            val appWidgetManager = ContextCompat.getSystemService(
                context,
                AppWidgetManager::class.java
            )

            if (ForegroundUtils.canUpdateWidget(context, appWidgetManager).not()) {
                return
            }

            // Updates every instance of this provider, found by its component name, merging only
            // the views set here into the current layout.
            val dw = ComponentName(context.packageName, getWidgetClassName())
            appWidgetManager?.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(dw), remoteViews)

            val cl = System.currentTimeMillis()
            // Uses the same one-hour throttle on "widget_update" as updateWidgets, so both paths
            // share one timestamp.
            if (abs(cl - Custom.instance.getPreferences().getLong("widget_update", 0)) >= 3600000) {
                // 没有更新超过1小时
                Custom.instance.getPreferences().edit {
                    putLong("widget_update", System.currentTimeMillis())
                }
            }
        }

        fun getWidgetClassName() = className

        private fun createRemoteViews(context: Context): RemoteViews {
            // Each update* call below receives this instance with update left false, so everything
            // lands in one RemoteViews and is applied in a single call by the caller.
            val remoteViews = RemoteViews(context.packageName, R.layout.app_widget_layout)

            // 注册点击广播事件
            // widgetClickAction
            val intent = Intent(context, WidgetProvider::class.java)
            intent.action = widgetClickAction
            // FLAG_IMMUTABLE is needed because apps targeting Android 12 or later must declare
            // PendingIntent mutability. This broadcast carries no extras, so nothing needs
            // replacing.
            val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
            remoteViews.setOnClickPendingIntent(R.id.widget_layout, pendingIntent)

            // 计算步数，补充计算步数
            updateSteps(context, remoteViews)

            // 更新天气的数据信息
            updateWeather(context, remoteViews)

            // 这里更新一下位置
            updateLocation(context, remoteViews)

            // 添加一个明天的天气
            updateForecast(context, remoteViews)

            // 更新活动
            updateActivity(context, remoteViews)

            // 农历
            val cal = Calendar.getInstance()
            cal.time = Date()
            // Calendar.MONTH is zero-based, so 1 is added before passing the month on.
            val month = cal.get(Calendar.MONTH) + 1
            val day = cal.get(Calendar.DAY_OF_MONTH)
            // The first two entries of the returned array are joined after the "农历" label.
            val lunarCalendar = CalendarUtil.getLunarDays(cal.get(Calendar.YEAR), month, day)
            remoteViews.setTextViewText(
                R.id.widget_today,
                "农历 ${lunarCalendar[0]}${lunarCalendar[1]}"
            )
            return remoteViews
        }

        /**
         * Reads the "weather_day_15" JSON list and shows the maximum temperature and day weather
         * for the entry dated tomorrow. Tomorrow is computed by adding 24 hours of milliseconds to
         * now and formatting it as yyyy-MM-dd.
         */
        fun updateForecast(
            context: Context,
            tempRemote: RemoteViews? = null,
            update: Boolean = false
        ) {
            // Without a caller-supplied RemoteViews, a fresh one is built; it is only useful when
            // update is true, since it is then pushed.
            val remoteViews = tempRemote ?: RemoteViews(context.packageName, R.layout.app_widget_layout)
            val weathers = Custom.instance.getPreferences().getString("weather_day_15", "") ?: ""
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            val tomorrowDate = sdf.format(Date(System.currentTimeMillis() + 24 * 60 * 60 * 1000))
            if (weathers.isNotEmpty()) {
                val weatherModel = Constants.getGson()
                    .fromJson<List<WeatherModel>>(weathers, WeatherDayTypeToken().type)
                // 遍历找到时间相同的日期
                var index = weatherModel.lastIndex
                weatherModel.forEachIndexed { i, c ->
                    if (c.weather_date == tomorrowDate) {
                        index = i
                        // This only skips the rest of the current lambda call; a later entry with
                        // the same date would still overwrite index.
                        return@forEachIndexed
                    }
                }
                // 需要默认最后一个
                val item = weatherModel[index]
                remoteViews.setTextViewText(R.id.temperature_2, "${item.max_temperature}°")
                remoteViews.setTextViewText(R.id.weather_2, item.day_weather)
            } else {
                remoteViews.setTextViewText(R.id.temperature_2, "N/A")
                remoteViews.setTextViewText(R.id.weather_2, "N/A")
            }
            if (update) {
                pushUpdate(context, remoteViews)
            }
        }

        /**
         * Shows the second "#"-separated segment of Constants.getLocation(); for example "x#y#z"
         * shows "y", and a value without "#" shows "N/A".
         */
        fun updateLocation(
            context: Context,
            tempRemote: RemoteViews? = null,
            update: Boolean = false
        ) {
            val remoteViews = tempRemote ?: RemoteViews(context.packageName, R.layout.app_widget_layout)
            val location = Constants.getLocation().split("#")
            remoteViews.setTextViewText(R.id.tv_location, if (location.size > 1) {
                location[1]
            } else {
                "N/A"
            })
            if (update) {
                pushUpdate(context, remoteViews)
            }
        }

        /**
         * Picks one icon_conf entry by the stored rotation index, wires the activity area's click
         * to carry that entry's target_url, and loads its icon asynchronously. It also fills the
         * good-day and bad-day lines from yellow_calendar; with no stored config, every field
         * falls back to defaults.
         */
        fun updateActivity(
            context: Context,
            tempRemote: RemoteViews? = null,
            update: Boolean = false
        ) {
            val remoteViews = tempRemote ?: RemoteViews(context.packageName, R.layout.app_widget_layout)
            val calendar = Custom.instance.getPreferences().getString("__calendar__", "") ?: ""
            if (calendar.isNotEmpty()) {
                val c = Constants.getGson().fromJson<CalendarEntity>(calendar, CalendarEntity::class.java)
                // 如果大于size 就需要置 0
                var index = Custom.instance.getPreferences().getInt("__calendar_index__", 0)
                val size = c?.icon_conf?.size ?: 0
                // Wraps any out-of-range index to 0; with an empty or null icon_conf, size is 0
                // and -1 < index also forces 0.
                if (size - 1 < index) {
                    index = 0
                }
                if (c?.icon_conf.isNullOrEmpty().not()) {
                    // get(index) stays in bounds because the wrap above keeps index within
                    // 0..size-1 whenever the list is non-empty.
                    val item = c?.icon_conf?.get(index)
                    // List elements may be null, and a null entry gets the same default icon and
                    // texts as an empty list.
                    if (item != null) {
                        val pendingIntent: PendingIntent
                        val intent = Intent(context, WidgetProvider::class.java).apply {
                            action = widgetClickActivityAction
                            putExtra("url", item.target_url)
                        }
                        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching
                        // PendingIntent, so a tap carries the URL of the entry shown now rather
                        // than an earlier one.
                        pendingIntent = PendingIntent.getBroadcast(
                            context,
                            1, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        )
                        remoteViews.setOnClickPendingIntent(
                            R.id.widget_activity_layout,
                            pendingIntent
                        )

                        // AppWidgetTarget writes the loaded bitmap into widget_activity_icon on
                        // every instance of this provider's component, independently of
                        // pushUpdate.
                        val target =
                            AppWidgetTarget(
                                context,
                                R.id.widget_activity_icon,
                                remoteViews,
                                ComponentName(context, WidgetProvider::class.java)
                            )
                        // On load failure the coin icon is shown, and it also serves as the
                        // placeholder while loading.
                        val options = RequestOptions()
                            .placeholder(R.drawable.app_widget_coin_icon)
                            .error(R.drawable.app_widget_coin_icon)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .priority(Priority.HIGH)
                        // Glide's into() must be called on the main thread, hence
                        // Dispatchers.Main.
                        GlobalScope.launch(Dispatchers.Main) {
                            Glide.with(context.applicationContext)
                                .asBitmap()
                                .load(item.icon_url)
                                .apply(options)
                                .into(target)
                        }

                        remoteViews.setTextViewText(R.id.widget_activity_tips, item.text)
                        remoteViews.setTextViewText(R.id.widget_activity_name, item.button_text)
                    } else {
                        remoteViews.setImageViewResource(
                            R.id.widget_activity_icon,
                            R.drawable.app_widget_coin_icon
                        )
                        remoteViews.setTextViewText(R.id.widget_activity_tips, "参与活动")
                        remoteViews.setTextViewText(R.id.widget_activity_name, "立即赚钱")
                    }
                } else {
                    remoteViews.setImageViewResource(
                        R.id.widget_activity_icon,
                        R.drawable.app_widget_coin_icon
                    )
                    remoteViews.setTextViewText(R.id.widget_activity_tips, "参与活动")
                    remoteViews.setTextViewText(R.id.widget_activity_name, "立即赚钱")
                }
                // should and avoid fill the good-day and bad-day lines; a null yellow_calendar
                // shows "N/A" in both.
                c.yellow_calendar?.let {
                    remoteViews.setTextViewText(R.id.widget_good_day, it.should)
                    remoteViews.setTextViewText(R.id.widget_bad_day, it.avoid)
                } ?: run {
                    remoteViews.setTextViewText(R.id.widget_good_day, "N/A")
                    remoteViews.setTextViewText(R.id.widget_bad_day, "N/A")
                }
                // Writes back the possibly wrapped index so the increment in onReceive starts from
                // a valid value.
                Custom.instance.getPreferences().edit {
                    putInt("__calendar_index__", index)
                }
            } else {
                // With no stored calendar config, the default icon, texts and "N/A" almanac lines
                // are shown, and the index is left as is.
                remoteViews.setImageViewResource(
                    R.id.widget_activity_icon,
                    R.drawable.app_widget_coin_icon
                )
                remoteViews.setTextViewText(R.id.widget_activity_tips, "参与活动")
                remoteViews.setTextViewText(R.id.widget_activity_name, "立即赚钱")
                remoteViews.setTextViewText(R.id.widget_good_day, "N/A")
                remoteViews.setTextViewText(R.id.widget_bad_day, "N/A")
            }
            if (update) {
                pushUpdate(context, remoteViews)
            }
        }

        /**
         * Reads the "weather_hour_24" JSON list and shows the entry whose weather_hour equals the
         * current hour formatted as "HH:00". At 14:37 that is "14:00"; with no match, the last
         * entry is used.
         */
        fun updateWeather(
            context: Context,
            tempRemote: RemoteViews? = null,
            update: Boolean = false
        ) {
            val remoteViews = tempRemote ?: RemoteViews(context.packageName, R.layout.app_widget_layout)
            val weatherHourStr = Custom.instance.getPreferences().getString("weather_hour_24", "") ?: ""
            val sdf = SimpleDateFormat("HH:00")
            val hourStr = sdf.format(Date())
            if (weatherHourStr.isNotEmpty()) {
                val weatherModel = Constants.getGson()
                    .fromJson<List<WeatherModel>>(weatherHourStr, WeatherHourTypeToken().type)
                var index = weatherModel.lastIndex
                // There is no early exit, so the last matching entry wins.
                weatherModel.forEachIndexed { i, c ->
                    if (c.weather_hour == hourStr) {
                        index = i
                    }
                }
                // 需要默认最后一个
                remoteViews.setTextViewText(
                    R.id.temperature,
                    "${weatherModel[index].temperature}°"
                )
                remoteViews.setTextViewText(R.id.weather, weatherModel[index].weather)
                // The icon is mapped from the weather text; with no stored data, the mapper is
                // asked for "".
                remoteViews.setImageViewResource(
                    R.id.img_weather,
                    WeatherIconMapper.getIconRes(weatherModel[index].weather)
                )
            } else {
                remoteViews.setTextViewText(R.id.temperature, "N/A")
                remoteViews.setTextViewText(R.id.weather, "N/A")
                remoteViews.setImageViewResource(
                    R.id.img_weather,
                    WeatherIconMapper.getIconRes("")
                )
            }
            if (update) {
                pushUpdate(context, remoteViews)
            }
        }

        /**
         * Shows the stored "StepSum" and its distance; with no saved value, the widget shows "0"
         * and "0.00公里".
         */
        private fun updateSteps(context: Context, tempRemote: RemoteViews? = null, update: Boolean = false) {
            val remoteViews = tempRemote ?: RemoteViews(context.packageName, R.layout.app_widget_layout)
            // 取出保存的StepSum值并计算
            val stepSum = Custom.instance.getPreferences().getLong("StepSum", 0)
            remoteViews.setTextViewText(R.id.tv_setup, stepSum.toString())
            remoteViews.setTextViewText(
                R.id.tv_qu_ling_reliang,
                "${formatKilometers(stepSum)}公里"
            )
            if (update) {
                pushUpdate(context, remoteViews)
            }
        }

        /**
         * Rebuilds every field and pushes it to all instances through pushUpdate, so it is subject
         * to the same canUpdateWidget check and hourly timestamp.
         */
        fun refresh(context: Context) {
            val remoteViews = createRemoteViews(context)
            pushUpdate(context, remoteViews)
        }

        /**
         * Subclassing TypeToken keeps the List<WeatherModel> type argument for Gson, which a plain
         * List class literal would lose to erasure.
         */
        private class WeatherHourTypeToken : TypeToken<List<WeatherModel>>()

        private class WeatherDayTypeToken : TypeToken<List<WeatherModel>>()
    }
}
