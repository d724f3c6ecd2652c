/*
 * Receives broadcasts that either raise a system notification or handle a tap on one. A trigger
 * broadcast carrying entity JSON and no router_push goes to initNotification, which builds either
 * a plain keep-alive notification or an image notification whose picture Glide loads into
 * BitmapTarget; below API 26 a Timer redraws the image notification every minute. A tap broadcast
 * carrying both router_push and entity reports the click, adds coin query parameters at most once
 * per entity id, stores the route in pendingPath and starts the main activity. Companion state
 * (shownIds, refreshTimer, pendingPath) lasts for the process and is shared by every receiver
 * instance.
 */
package app

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import com.base.common.BaseApplication
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import configs.Constants
import lib.base.common.log.Logger
import data.SysNotifyEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import notify.NotifyBuilder
import notify.NotifyHelper
import repository.SysNotifyRepository
import app.network.ActivityProvider
import java.util.Timer
import java.util.TimerTask

class SystemNotifyReceiver : BroadcastReceiver() {


    /**
     * Every broadcast PendingIntent built here that targets this receiver uses this code, so with
     * FLAG_UPDATE_CURRENT a newer one replaces the extras of an older one, since Android ignores
     * extras when matching PendingIntents.
     */
    private val requestCode = 400

    /**
     * Glide target that shows the notification only once the bitmap is decoded; if loading fails,
     * onResourceReady is never called and nothing is shown.
     */
    class BitmapTarget(private val builder: NotifyBuilder, private val notifyShowId: Int) : SimpleTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            builder.showWithImage(notifyShowId, resource)
        }
    }


    /**
     * Locks on this receiver instance; a null builder skips the load, and exceptions thrown while
     * starting the Glide request are only printed.
     */
    @Synchronized
    private fun loadBitmapInto(context: Context, notifyShowId: Int, builder: NotifyBuilder?, imageUrl: String?) {
        if (builder != null) {
            try {
                Glide.with(context).asBitmap().load(imageUrl).into(BitmapTarget(builder, notifyShowId))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    //加载个性化通知
    private fun initNotification(notifyId: Int, notifyShowId: Int, entityJson: String?) {
        // A null JSON does nothing, so no notification is built and the refresh flag is left
        // untouched.
        entityJson ?: return

        val entity = Gson().fromJson(entityJson, SysNotifyEntity::class.java)
        val backgroundImg = entity.background_img
        val h5Url = entity.h5_url
        val application = BaseApplication.getApplication()

        //如果没有图片 就默认展示拉活通知
        if (backgroundImg.isNullOrEmpty()) {
            var pIntent: PendingIntent
            try {
                var intent = Intent(application, SystemNotifyReceiver::class.java)
                // This intent has router_push but no entity, so a tap on it reaches the else-if
                // branch of onReceive, which only opens the main activity.
                intent.putExtra("router_push", ActivityProvider.getRouterPush())
                intent.putExtra("notifyId", notifyId)
                intent.putExtra("showId", notifyShowId)
                intent.putExtra("isKeepLive", true)
                pIntent = PendingIntent.getBroadcast(application, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            } catch (e: Exception) {
                // Fallback used when building the intent throws: the PendingIntent wraps an empty
                // Intent with no target.
                pIntent = PendingIntent.getBroadcast(application, requestCode, Intent(), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            }
            NotifyHelper.createBuilder(application, pIntent, true).show(39321)
        } else {
            //准备个性化通知
            var pIntent: PendingIntent
            try {
                var intent = Intent(application, SystemNotifyReceiver::class.java)
                // Carrying both entity and router_push makes a tap on this notification take the
                // click branch of onReceive.
                entityJson?.let {
                    intent.putExtra("entity", entityJson)
                    intent.putExtra("router_push", h5Url)
                    intent.putExtra("notifyId", notifyId)
                    intent.putExtra("showId", notifyShowId)
                }
                pIntent = PendingIntent.getBroadcast(application, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            } catch (e: Exception) {
                pIntent = PendingIntent.getBroadcast(application, requestCode, Intent(), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            }
            Logger.DebugLog.tag("NotifyTag").log("个性化 停止 刷新拉活通知")
            // Clears the shared flag before the image notification is requested.
            Constants.keepLiveRefresh.set(false)
            var builder = NotifyHelper.createBuilder(application, pIntent, false)
            // Both branches show under the same id, 39321.
            loadBitmapInto(application, 39321, builder, backgroundImg)

            //定时刷新个性化通知
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // Cancelling the previous timer keeps at most one refresh timer running per
                // process.
                refreshTimer?.cancel()
                val timer = Timer()
                refreshTimer = timer
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        Logger.DebugLog.tag("NotifyTag").log("正在 刷新个性化通知")
                        // TimerTask runs on the timer's own thread, so the Glide load is moved to
                        // the main thread.
                        GlobalScope.launch(Dispatchers.Main) {
                            var builderTmp = NotifyHelper.createBuilder(application, pIntent, false)
                            loadBitmapInto(application, 39321, builderTmp, backgroundImg)
                        }
                    }
                }, 60 * 1000L, 60 * 1000L)
            }
        }
    }

    @SuppressLint("MissingPermission")
    override fun onReceive(context: Context, intent: Intent) {
        val application = BaseApplication.getApplication()


        //拿展示ID
        var showId = 0
        if (intent.hasExtra("showId")) {
            // Missing extras leave both ids at 0.
            showId = intent.getIntExtra("showId", 0)
        }

        //拿通知ID  触发通知或者点击通知
        var notifyId = 0
        if (intent.hasExtra("notifyId")) {
            notifyId = intent.getIntExtra("notifyId", 0)
        }

        //通知
        if (!intent.hasExtra("router_push")) {
            if (intent.hasExtra("entity")) {
                val entityJson = intent.getStringExtra("entity")
                // This local shadows the outer showId, so the value passed on comes from the
                // entity's show_id, and 0 when that field is null.
                var showId = Gson().fromJson(entityJson, SysNotifyEntity::class.java).show_id ?: 0
                initNotification(notifyId, showId, entityJson)
            }
        }

        //点击
        if (intent.hasExtra("router_push") && intent.hasExtra("entity")) {
            var path = intent.getStringExtra("router_push")
            var jsonStr = intent.getStringExtra("entity")

            var entity = Gson().fromJson(jsonStr, SysNotifyEntity::class.java)
            // The click is reported on every tap, before the duplicate check.
            SysNotifyRepository.reportNotifyClick(entity.id, entity.show_id, entity.ad_type)

            //防止重复处理
            if (!shownIds.contains(entity.id)) {
                entity.id?.let {
                    shownIds.add(it)
                }
                //领金币
                if ((entity.coin ?: 0) > 0) {
                    path = if (path.contains("url_str")) {
                        val param = try {
                            // With no "?", indexOf returns -1 and param becomes the whole path,
                            // e.g. "a/b".
                            path.substring(path.indexOf("?") + 1)
                        } catch (e: Exception) {
                            ""
                        }
                        // url_str paths carry a nested URL. A second "?" after the first means the
                        // query has already started, so "&" is used. Example: coin 5, ad_type 2,
                        // id 7, show_id 3 on "a/b" gives
                        // "a/b?coin_int=5&adtype_int=2&notify_id_int=7&notify_show_id_int=3".
                        if (param.isNotEmpty() && param.contains("?")) {
                            "${path}&coin_int=${entity.coin}&adtype_int=${entity.ad_type}&notify_id_int=${entity.id}&notify_show_id_int=${entity.show_id}"
                        } else {
                            "${path}?coin_int=${entity.coin}&adtype_int=${entity.ad_type}&notify_id_int=${entity.id}&notify_show_id_int=${entity.show_id}"
                        }

                    } else {
                        // Example: "a/b?x=1" with coin 5 becomes
                        // "a/b?x=1&coin_int=5&adtype_int=…", while a path without "?" starts the
                        // query with "?".
                        if (path.contains("?")) {

                            "${path}&coin_int=${entity.coin}&adtype_int=${entity.ad_type}&notify_id_int=${entity.id}&notify_show_id_int=${entity.show_id}"
                        } else {
                            "${path}?coin_int=${entity.coin}&adtype_int=${entity.ad_type}&notify_id_int=${entity.id}&notify_show_id_int=${entity.show_id}"
                        }
                    }
                    pendingPath = path
                } else {//不领金币
                    pendingPath = path
                }
            } else {
                // A repeated tap on an already handled id keeps the route unchanged, without coin
                // parameters.
                pendingPath = path
            }
            intent.getBooleanExtra("isKeepLive", false)
            // The activity class is loaded by name at run time, and NEW_TASK is required because
            // the start comes from an application context rather than from an activity.
            val intentLaunch2 = Intent(application, Class.forName("com.rr.walk.MainActivity"))
            intentLaunch2.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            application.startActivity(intentLaunch2)

        } else if (intent.hasExtra("router_push")) {
            val intent2 = Intent(application, Class.forName("com.rr.walk.MainActivity"))
            intent2.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            application.startActivity(intent2)
        }
    }

    companion object {

        /**
         * Ids of entities whose tap has already been handled; it only grows while the process
         * lives.
         */
        private val shownIds = mutableListOf<Int>()

        private var refreshTimer: Timer? = null

        /**
         * The route the last tap produced, handed over to the launched activity.
         */
        var pendingPath: String = ""

        /** The pending route under the name MainFragment reads and clears. */
        var url: String
            get() = pendingPath
            set(value) {
                pendingPath = value
            }

    }
}
