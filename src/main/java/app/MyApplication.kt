/*
 * Sets up the application process: a keep-alive daemon, HTTP stacks, the device repository, crash
 * reporting, analytics, the X5 web kernel, the ad SDK and the event bus. Some setup in onCreate
 * runs in every process. The interceptor chain, cache state, reporting, the ad SDK, the device
 * listener, the install config and the package receiver run only when isMainProcess finds the main
 * process name. Third-party SDKs start on a separate thread. The companion holds the application
 * instance and a one-shot cold-start flag. HeartbeatHandler reports a timed event every 30
 * minutes.
 */
package app

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Handler
import android.os.Message
import android.os.Process
import app.sdk.EventReporter
import app.sdk.SdkInit
import com.base.common.BaseActivity
import com.base.common.BaseApplication
import com.base.common.Custom
import com.jeremyliao.liveeventbus.LiveEventBus
import com.keepalive.daemon.core.DaemonHolder
import com.tencent.bugly.Bugly
import com.tencent.bugly.BuglyStrategy
import com.tencent.bugly.beta.Beta
import com.tencent.smtt.sdk.QbSdk
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import configs.Constants
import configs.hostListUrls
import configs.httpConfig
import app.lifecycle.ActivityLifecycleTracker
import app.http.cache.CacheInterceptor
import app.http.cache.CacheState
import app.http.cache.DynamicUrlInterceptor
import app.http.cache.TimeoutInterceptor
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import lib.common.core.net.interceptor.ContextInterceptor
import lib.common.core.net.interceptor.IntervalInterceptor
import lib.base.common.log.Logger
import lib.common.core.util.TimeRecord
import network.ApiInterceptor
import app.network.ApiUrls
import app.network.AuthInterceptor
import network.CommonInterceptor
import okhttp3.Interceptor
import stockx.device.DeviceRepository
import okhttp3.logging.HttpLoggingInterceptor
import stockx.http.StockHttp
import stocksdk.context.ContextHolder
import ads.core.ActivityProvider
import ads.core.AdManager
import ads.core.AdSwitch
import ads.core.StockInitConfig
import stocksdk.device.DeviceConfig
import utils.GdtInstallUtil
import java.util.concurrent.atomic.AtomicBoolean

class MyApplication : BaseApplication() {
    companion object {
        /**
         * 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes and fits in an Int before the
         * conversion.
         */
        private const val heartbeatIntervalMs = (30 * 60 * 1000).toLong()
        /**
         * This is assigned in onCreate, so reading it or calling context() before that throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: MyApplication
        fun context(): Context = instance
        fun appContext(): Context = instance
        /**
         * The flag starts true. The first consumeColdStartFlag returns true and clears it, and
         * later calls return false. isColdStart reads it without clearing.
         */
        private var coldStartOneTimeCase = AtomicBoolean(true)
        /**
         * 消费冷启动标志并返回当前值
         */
        fun consumeColdStartFlag(): Boolean = coldStartOneTimeCase.getAndSet(false)
        
        /**
         * 检查是否处于冷启动状态（不消费标志）
         */
        fun isColdStart(): Boolean = coldStartOneTimeCase.get()
    }

    override fun attachBaseContext(base: Context?) {
        // The daemon attaches with the raw base context before the superclass attaches it.
        DaemonHolder.getInstance().attach(base, this)
        super.attachBaseContext(base)
        // Time recording starts only in the main process.
        if (isMainProcess()) TimeRecord.init()
    }

    override fun onCreate() {
        super.onCreate()
        // This must come before initThirdPartySdks, whose thread reads instance.
        instance = this
        ContextHolder.init(this)
        // The debuggable flag picks body-level logging; otherwise logging is off.
        val interceptors = mutableListOf<Interceptor>(
            HttpLoggingInterceptor().setLevel(
                if ((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) HttpLoggingInterceptor.Level.BODY
                else HttpLoggingInterceptor.Level.NONE
            )
        )
        val failoverInterceptors = mutableListOf<Interceptor>(
            CommonInterceptor(),
            AuthInterceptor(),
        )
        // The failover list carries the common and auth interceptors. The plain list carries only
        // logging, at body level in debuggable builds.
        StockHttp.init(this, 0, failoverInterceptors, interceptors, ArrayList())
        // The repository gets the root and fallback URLs from ApiUrls. deviceStart later attaches
        // its listener.
        DeviceRepository.init(this, DeviceConfig.Builder(ApiUrls.rootUrl, "rr56789", ApiUrls.fallbackUrl, "rrwalk").build())
        initThirdPartySdks()
        if (isMainProcess()) {
            CacheState.init(this, hostListUrls())
            // OkHttp runs application interceptors in list order, so the timeout check sees each
            // request first and AuthInterceptor sees it last before the network.
            // IntervalInterceptor is set to 1000 ms with a count of 2.
            httpConfig(Custom.instance).setInterceptors(
                listOf(
                    TimeoutInterceptor(),
                    DynamicUrlInterceptor(),
                    CacheInterceptor(this),
                    CommonInterceptor(),
                    IntervalInterceptor.Builder().interval(1000L).count(2).build(BaseApplication.app2),
                    ApiInterceptor(),
                    ContextInterceptor(BaseApplication.app2),
                    AuthInterceptor(),
                )
            )
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL)
            // Reporting is set up before the ad SDK, and the device listener after it.
            initBigDataReport()
            initStockSdk()
            deviceStart()
            GdtInstallUtil.instance.loadConfig()
            // Install broadcasts of other apps reach only receivers registered at run time (API 26+).
            registerReceiver(utils.download.DownloadAPKReceiver(), android.content.IntentFilter().apply {
                addAction(android.content.Intent.ACTION_PACKAGE_ADDED)
                addAction(android.content.Intent.ACTION_PACKAGE_REPLACED)
                // Package broadcasts carry a package: URI, and a filter with no data scheme would
                // not match them.
                addDataScheme("package")
            })
        }
    }

    private fun initThirdPartySdks() {
        // Activities created before this thread registers the tracker are not reported to it.
        object : Thread() {
            override fun run() {
                val activityLifecycleCallback = ActivityLifecycleTracker()
                registerActivityLifecycleCallbacks(activityLifecycleCallback)
                Beta.autoCheckUpgrade = false
                Beta.canShowUpgradeActs.add(BaseActivity::class.java)
                val strategy = BuglyStrategy()
                val pkg: String? = getProcessName(Process.myPid())
                // Crash upload is enabled when the process name is unknown or equals the package
                // name.
                strategy.setUploadProcess(pkg == null || pkg == packageName)
                strategy.setAppChannel(Constants.channel)
                strategy.setAppVersion(Constants.versionName)
                Bugly.init(BaseApplication.app2, "YOUR_BUGLY_APP_ID", false, strategy)
                // The user id joins uid and qid with an underscore, for example uid 7 and qid 9
                // give "7_9".
                Bugly.setUserId(instance, "${Constants.uid}_${Constants.qid}")

                UMConfigure.init(instance, "123", Constants.channel, UMConfigure.DEVICE_TYPE_PHONE, null)
                UMConfigure.setLogEnabled(false)
                // The X5 kernel and the heartbeat start only in the main process.
                if (isMainProcess()) {
                    QbSdk.setDownloadWithoutWifi(true)
                    val map = mutableMapOf<String, Any>()
                    map.put("use_speedy_classloader", true)
                    map.put("use_dexloader_service", true)
                    QbSdk.initTbsSettings(map)
                    QbSdk.initX5Environment(this@MyApplication, null)
                    // The first heartbeat message carries the start time as obj and arrives 30
                    // minutes later.
                    heartbeatHandler.sendMessageDelayed(
                        heartbeatHandler.obtainMessage(
                            0,
                            System.currentTimeMillis()
                        ), heartbeatIntervalMs
                    )
                    heartbeatHandler.postDelayed({
                    }, (8 * 1000).toLong())
                }

                // With lifecycleObserverAlwaysActive, observers get events while their lifecycle
                // owner is inactive, and autoClear(false) keeps their event data.
                LiveEventBus
                    .config()
                    .setContext(instance)
                    .enableLogger(false)
                    .lifecycleObserverAlwaysActive(true)
                    .autoClear(false)
            }
        }.start()
    }

    /**
     * The no-argument Handler binds to the looper of the constructing thread. The application is
     * built on the main thread, so messages sent from the background thread are handled there.
     */
    private val heartbeatHandler = HeartbeatHandler()

    class HeartbeatHandler : Handler() {
        override fun handleMessage(msg: Message) {
            Logger.tag("HandlerTag").d("initNotification1")
            // obj always holds the first start time, so the elapsed value grows: about 1,800,000
            // on the first tick and 3,600,000 on the second.
            val time = msg.obj.toString().toLong()
            EventReporter.reportOn(
                "a", listOf("4", android.os.Process.myPid().toString(), (System.currentTimeMillis() - time).toString(), "", heartbeatIntervalMs.toString())
            )
            // It rearms with the same timestamp, so reports repeat for the life of the process.
            sendMessageDelayed(obtainMessage(0, time), heartbeatIntervalMs)

        }
    }

    private fun deviceStart() {
        DeviceRepository.setListener(object : DeviceRepository.UpdateListener {
            // An empty or missing qid posts nothing. A present qid with update true refreshes the
            // ad switch and posts true on the qid-change key.
            override fun onUpdate(update: Boolean, result: Map<String, String>) {
                Logger.tag("DeviceTag").i("update=$update,result=$result")
                val qid = result["qid"]
                if (qid.isNullOrEmpty()) {
                    val reason = result["reason"]
                } else if (update) {
                    // The refresh runs in a GlobalScope coroutine, off the callback's thread.
                    GlobalScope.launch {
                        AdSwitch.refresh()
                    }
                    LiveEventBus.get("key_myapplication_qid_change", Boolean::class.java).post(true)
                }
            }
        })
    }

    private fun getTestDeviceInfo(context: Context?): Array<String?> {
        val ids = arrayOfNulls<String>(2)
        if (context != null) {
            try {
                Constants.getDeviceId()
            } catch (e: Exception) {
            }
        }
        return ids
    }

    private fun initStockSdk() {
        // The provider returns the top BaseActivity at each call, which may be null.
        AdManager.init(this, StockInitConfig.Builder().setActivityProvider(object : ActivityProvider {
            override fun currentActivity(): Activity? {
                val activity = BaseActivity.topActivity()
                return activity
            }
        }).builder())
    }

    private fun initBigDataReport() {
        SdkInit.initSdk(
            this,
            "1",
            {
                // These lambdas are evaluated at report time. The cold-start value is "0" until
                // the flag is consumed, then "1"; qid is read fresh each time.
                if (isColdStart()) "0" else "1"
            },
            { Constants.qid.toString() }
        )
    }

    /**
     * Three checks run in order, each only if the previous one found no match: the running-process
     * list, getProcessName, then Application.getProcessName on API 28+.
     */
    private fun isMainProcess(): Boolean {
        val pid: Int = Process.myPid() //返回当前进程的pid
        var mainProcess: Boolean = false
        val am: ActivityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // The process list may be null or empty, and then the loop is skipped.
        if ((am.runningAppProcesses?.size ?: 0) > 0) {
            for (rapi: ActivityManager.RunningAppProcessInfo in am.runningAppProcesses) {
                if (rapi.pid == pid) {
                    mainProcess = BaseApplication.mainProcessName == rapi.processName
                    break
                }
            }
        }
        if (!mainProcess) {
            val name = getProcessName(Process.myPid())
            Logger.tag("processCheck").d("process from file = $name")
            mainProcess = BaseApplication.mainProcessName == name
        }

        if (!mainProcess && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val name = Application.getProcessName()
            Logger.tag("processCheck").d("process from system = $name")
            mainProcess = name == BaseApplication.mainProcessName
        }
        return mainProcess
    }
}
