/*
 * Application base class that installs MultiDex, then in onCreate initialises Logger and publishes
 * itself as the static app. It gives non-main processes their own WebView data directory and
 * starts services. initServices installs crash handling through LooperLoopRunnable and
 * UncaughtHandler, marks the device for Bugly when its ANDROID_ID is listed in developDeviceId,
 * and initialises ARouter. The companion returns the same application under many names.
 */
package com.base.common

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.webkit.WebView
import androidx.multidex.MultiDex
import com.alibaba.android.arouter.launcher.ARouter
import app.network.TokenStore
import com.tencent.bugly.Bugly
import lib.base.common.log.Logger
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

open class BaseApplication : Application() {

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Installing here, before onCreate, lets classes in secondary dex files load during
        // startup.
        MultiDex.install(base)
    }

    private fun installExceptionHandlers() {
        // The runnable runs on the main thread after the current message and then nests its own
        // message loop there.
        val handler = Handler(Looper.getMainLooper()) //绑定主线程的Handler
        handler.post(LooperLoopRunnable)//把LooperLoopRunnable放到主线程(UI线程)运行
        // Becomes the handler for any thread without its own uncaught-exception handler.
        Thread.setDefaultUncaughtExceptionHandler(UncaughtHandler)
    }

    private fun initServices() {
        installExceptionHandlers()//分别在主线程和子线程设置了try-catch
        //为开发机器设置开发状态
        run {
            val texts = resources.getStringArray(R.array.developDeviceId)
            val id = Settings.System.getString(app.contentResolver, Settings.Secure.ANDROID_ID)
            // A null or empty ID skips the check; the first matching entry sets the flag and ends
            // the loop.
            if (!TextUtils.isEmpty(id)) {
                for (text in texts) {
                    if (text == id) {
                        Bugly.setIsDevelopmentDevice(applicationContext, true)
                        break
                    }
                }
            }
        }
        // ARouter is initialised last, after crash handling is installed.
        ARouter.init(app)
    }

    /**
     * Reads the first line of /proc/<pid>/cmdline and trims characters up to the space, which
     * include the NUL padding; it returns null on any error.
     */
    fun getProcessName(pid: Int): String? {
        var reader: BufferedReader? = null
        try {
            reader = BufferedReader(FileReader("/proc/$pid/cmdline"))
            var processName = reader.readLine()
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim { it <= ' ' }
            }
            return processName
        } catch (ignored: Throwable) {

        } finally {
            try {
                if (reader != null) {
                    reader.close()
                }
            } catch (e: IOException) {
            }

        }
        return null
    }

    override fun onCreate() {
        super.onCreate()
        Logger.init(this)
        // app must be set before initServices, which reads app.contentResolver and passes app to
        // ARouter.
        app = this
        // From API 28 each process using WebView needs its own data directory, so non-main
        // processes get a suffix. A process whose name can't be read keeps the default.
        if (Build.VERSION.SDK_INT >= 28) {
            val procName = getProcessName(android.os.Process.myPid())
            if (procName != null && appPackageName != procName) {
                WebView.setDataDirectorySuffix(procName)
            }
        }
        initServices()

    }

    companion object {
        /**
         * Compared with the running process name to tell the main process from the others.
         */
        private var appPackageName: String = "com.rr.walk"
        private val appRef = Weak<Application>()
        val packageName get() = appPackageName
        var app: Application by appRef

        /** The running Application, under the names its callers use. */
        @get:JvmName("app2Value")
        val app2: Application get() = app
        fun getApp2() = app
        fun app() = app
        fun getApplication() = app
        @get:JvmName("applicationValue")
        val application: Application? get() = appRef.reference.get()
        fun application() = app
        fun getContext(): Context = app
        fun context(): Context = app
        @get:JvmName("appContextValue")
        val appContext: Context get() = app
        fun getAppContext(): Context = app
        fun getAppRef() = app
        @get:JvmName("instanceValue")
        val instance: Application get() = app
        fun getInstance() = app
        /**
         * Looks up the stored token through TokenStore, using the application as context.
         */
        fun getToken() = TokenStore.token(app)

        /** The main process is the one named after the package. */
        val mainProcessName get() = appPackageName

    }
}
