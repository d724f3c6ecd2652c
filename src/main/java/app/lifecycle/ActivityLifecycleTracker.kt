/*
 * Tracks every activity's lifecycle to keep a static reference to the foreground activity and to
 * register a SystemNotifyReceiver while MainActivity exists. It forwards resume and pause to Umeng
 * analytics and resumes the first WebView in each resumed window. It also detects a hot start:
 * onActivityPaused stamps lastPauseTime when a BaseActivity pauses. When a BaseActivity resumes 30
 * seconds or more after that, onActivityResumed sends the app to a splash or splash-ad fragment.
 * Activities from the SDK package or of type GdtInstallActivity leave the stamp untouched, and any
 * other activity resets it to zero.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.content.IntentFilter
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebView
import app.GdtInstallActivity
import app.SystemNotifyReceiver
import app.sdk.EventReporter
import com.base.common.BaseActivity
import com.base.common.router.Animations
import com.base.common.util.ToastUtils
import com.umeng.analytics.MobclickAgent
import configs.Constants
import lib.base.common.router.AdPresenter
import lib.base.common.log.Logger

/**
 * 生命周期监听
 */
class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {
    /**
     * Created only when MainActivity is created, and kept so onActivityDestroyed can unregister
     * that same instance.
     */
    private var notifyReceiver: SystemNotifyReceiver? = null
    /**
     * Zero means there is no pause to measure from; onActivityPaused writes it and
     * onActivityResumed reads it.
     */
    var lastPauseTime: Long = 0
    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
        currentActivity = activity
        // Matched by the full class name; the receiver is registered on that activity for the
        // "sysNotifyReceiver" action only.
        if (activity?.componentName?.className == "com.rr.walk.MainActivity") {
            notifyReceiver = SystemNotifyReceiver()
            val notifyFilter = IntentFilter()
            notifyFilter.addAction("sysNotifyReceiver")
            activity.registerReceiver(notifyReceiver, notifyFilter)
        }
    }

    override fun onActivityStarted(activity: Activity?) {
    }

    override fun onActivityResumed(activity: Activity?) {
        currentActivity = activity
        MobclickAgent.onResume(activity)//友盟

        resumeWebView(activity)//恢复页面中的WebView

        // The empty branches keep lastPauseTime as it was, so returning from such an activity
        // still measures from the earlier BaseActivity pause.
        if (activity?.localClassName?.contains("com.android.sdk") == true) {//排除广点通的
        } else if (activity is GdtInstallActivity) {
        } else if (activity is BaseActivity) {//自己的Activity
            // Example: paused at t and resumed at t+45000 ms gives 45000 >= 30000, a hot start;
            // resumed after 10 s does nothing.
            if (lastPauseTime != 0L && System.currentTimeMillis() - lastPauseTime >= 30 * 1000) {//大于xx时间没跳转第一个Activity 认为是热启动
                val baseActivity = BaseActivity.context
                if (baseActivity != null) {
                    val mRouter = AdPresenter
                    //获取当前显示的router
                    //获取未消费的推送的路由
                    val delayPath = SystemNotifyReceiver.pendingPath
                    // A current splash page stays on splash, and a pending push path also forces
                    // splash; otherwise the splash-ad page is chosen.
                    val path: String = when {
                        mRouter.currentLocation() == "/app/splash" -> {
                            "/app/splash"
                        }
                        delayPath.isNotEmpty() -> {//有推送的时候需要跳到splash页面
                            "/app/splash"
                        }
                        else -> {
                            "/app/splashAd"
                        }
                    }
                    // With ads disabled, splashAd falls back to splash, so the ad page is never
                    // chosen then.
                    val finalPath = if (path == "/app/splashAd" && Constants.isAdDisabled()) {
                        "/app/splash"
                    } else {
                        path
                    }
                    Logger.tag("HotStartTag").log("currentLocation= :${mRouter.currentLocation()},count=${baseActivity.supportFragmentManager.backStackEntryCount}" +
                            ",delayPath=$delayPath,path :$finalPath,PUSH_DELAY_ROUTER=${SystemNotifyReceiver.pendingPath}")
                    // If a splash page is already current, every back-stack entry is popped and
                    // the fragment replaces the content view directly; otherwise the router
                    // navigates with isHotstartBack and two events are reported.
                    if (mRouter.currentLocation() == "/app/splash" || mRouter.currentLocation() == "/app/splashAd") {
                        val count = baseActivity.supportFragmentManager.backStackEntryCount
                        // The count is read once before popping, and each popBackStack call queues
                        // one pop.
                        for (i in 0 until count) {
                            baseActivity.supportFragmentManager.popBackStack()
                        }
                        //清空

                        val fragment = mRouter.createFragment(finalPath)
                        if (fragment != null) {
                            val transaction = baseActivity.supportFragmentManager.beginTransaction()
                            transaction.replace(android.R.id.content, fragment)
                            // Allowing state loss lets the commit go through even if the state has
                            // already been saved at this point in the lifecycle.
                            transaction.commitAllowingStateLoss()
                            // The router's location is set by hand because this fragment did not
                            // pass through navigate.
                            mRouter.updateLocation(finalPath)
                        } else {
                            ToastUtils.toast("参数错误 ：$finalPath")
                        }
                    } else {
                        mRouter.navigate(finalPath, mapOf("isHotstartBack" to true), Animations.DEFAULT, clearTop = false)
                        // Reports "1" when ads are enabled and "2" when they are disabled.
                        EventReporter.reportOn("o", listOf(if (!Constants.isAdDisabled()) "1" else "2"))
                        EventReporter.reportOn("i", listOf("1"))
                    }
                }
            }
        } else {
            // A resumed activity of any other kind cancels the pending hot-start check.
            lastPauseTime = 0
        }
    }

    override fun onActivityPaused(activity: Activity?) {
        MobclickAgent.onPause(activity)//友盟
        // Between a pause and the next resume or create, currentActivity is null.
        currentActivity = null
        if (activity?.localClassName?.contains("com.android.sdk") == true) {

        } else if (activity is GdtInstallActivity) {
        } else if (activity is BaseActivity) {
            lastPauseTime = System.currentTimeMillis()
        } else {
            lastPauseTime = 0
        }

    }

    override fun onActivityStopped(activity: Activity?) {
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity?) {
        if (activity?.componentName?.className == "com.rr.walk.MainActivity") {
            notifyReceiver?.let { activity.unregisterReceiver(it) }
        }

    }

    /**
     * Resumes only the first WebView found; resumeTimers is process-wide, so it restarts timers
     * for every WebView.
     */
    private fun resumeWebView(activity: Activity?) {
        val decorView = activity?.window?.decorView
        if (decorView == null || decorView !is ViewGroup) {
            return
        }
        val findViewById = findWebView(decorView as ViewGroup)
        Logger.tag("fixWebView").log("fixWebView = $findViewById")
        findViewById?.onResume()
        findViewById?.resumeTimers()

    }


    /**
     * Searches depth-first in child order and returns the first WebView found, or null when the
     * tree holds none.
     */
    private fun findWebView(viewGroup: ViewGroup): WebView? {
        for (i in 0 until viewGroup.childCount) {
            val view = viewGroup.getChildAt(i)
            if (view is WebView) {
                return view
            }
            if (view is ViewGroup) {
                findWebView(view)?.apply {
                    return this
                }
            }
        }
        return null
    }

    companion object {
        /**
         * Set on create and resume and cleared on pause.
         */
        var currentActivity: Activity? = null//全局静态变量，获取当前前台的Activity
    }
}
