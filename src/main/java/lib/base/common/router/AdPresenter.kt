/*
 * Routes between the screens of one activity by ARouter path. Its state is a weak reference to the
 * BaseActivity given to attachActivity, the path last shown on top, and the root path set by
 * start; without an attached activity every call returns without effect. navigate resolves a path
 * into a new fragment, hides the screen below, and adds the new one to android.R.id.content on a
 * back-stack entry named by the path, which back, popTo and start later pop.
 */
package lib.base.common.router

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.routes.`ARouter$$Group$$arouter`
import app.network.ActivityProvider
import com.base.common.BaseActivity
import com.base.common.BaseApplication
import com.base.common.BaseFragment
import com.base.common.router.Animations
import lib.base.common.log.Logger
import java.io.Serializable
import java.lang.ref.WeakReference

/**
 * The app's one fragment router over the ARouter `@Route` paths: the screens of the single
 * BaseActivity stack up in its content view under their paths, services are looked up by path.
 */
object AdPresenter {
    /**
     * Weak, so a finished activity can be collected; the reference then reads null and navigation
     * stops.
     */
    private var activityRef = WeakReference<BaseActivity>(null)
    private var location = ""
    /**
     * The path given to the last start; its screen was added without a back-stack entry, below all
     * the others.
     */
    private var rootPath = ""

    /**
     * Runs on first use of the object, so the route groups are registered before any path is
     * resolved.
     */
    init {
        ARouter.getInstance().addRouteGroup(`ARouter$$Group$$arouter`())
        Routes.register()
    }

    fun attachActivity(activity: BaseActivity) {
        activityRef = WeakReference(activity)
    }

    val instance get() = this
    val router get() = this

    fun currentActivity(): Activity? = activityRef.get()
    fun act() = currentActivity()
    fun getCurrentActivity() = currentActivity()
    /**
     * JvmName keeps this getter off the JVM signature of the getCurrentActivity() function.
     */
    val currentActivity: Activity? @JvmName("currentActivityNow") get() = currentActivity()

    /** The current activity, or the application before any activity is up. */
    val context: Context get() = currentActivity() ?: BaseApplication.app

    private fun fragmentManager(): FragmentManager? = activityRef.get()?.supportFragmentManager

    /**
     * Returns the most recently added fragment in the container, even while the ones below it are
     * hidden, or null if that fragment is not a BaseFragment.
     */
    fun currentFragment(): BaseFragment? =
        fragmentManager()?.findFragmentById(android.R.id.content) as? BaseFragment

    fun currentLocation() = location

    fun topFragment(): Fragment? = currentFragment()

    fun getService(path: String) = navigation(path)

    fun open(path: String) = navigate(path)
    fun openUrl(url: String) = navigate(url)
    fun openWebPage(path: String, url: String) = navigate(path, mapOf("url" to url))
    fun currentRoute() = location
    fun returnTo(path: String) = popTo(path)

    /** Closes the screens above the one of path: the root (the path started last) or one in the stack. */
    fun popTo(path: String) {
        val manager = fragmentManager() ?: return
        // Any other path goes to navigate with clearTop: it is popped back to if it has an entry,
        // or opened anew if it does not.
        if (path != rootPath) return navigate(path, clearTop = true)
        // Popping the first entry inclusively clears them all and leaves the root: with [A, B]
        // above root R, R ends on top.
        if (manager.backStackEntryCount > 0) {
            manager.popBackStack(manager.getBackStackEntryAt(0).id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
        location = path
    }

    /** The screen on top, which a timed callback checks it still belongs to. */
    val owner: Fragment? get() = currentFragment()

    /** After the splash ad of a hot start: back to the screen it was shown over. */
    fun show() = back()

    /** After the splash ad of a cold start: on to the main screen. */
    fun loadAd(activity: Activity?) {
        if (activity != null) start(ActivityProvider.mainPath())
    }

    /** When a video ad was last asked for; the ad buttons ignore taps within 500 ms of it. */
    var lastVideoRequest = 0L
    fun lastRequestTime() = lastVideoRequest
    fun getLastLoadVideoTimes() = lastVideoRequest

    fun updateLocation(path: String) {
        location = path
    }

    /** Tells the screen on top that it is shown again once the activity resumes its fragments. */
    fun resumeFragments() {
        val fragment = currentFragment() ?: return
        if (fragment.isVisible && !fragment.visibleLoaded) fragment.onVisibleChanged(true)
    }

    /** The ARouter target of a path ("/group/name?k=v" keeps its query as arguments). */
    fun navigation(path: String, params: Map<String, Any?> = emptyMap()): Any? {
        val uri = android.net.Uri.parse(path)
        // a query value such as url=https://… would make Uri read a scheme, so a path is cut at '?' by hand
        val postcard = ARouter.getInstance().build(if (path.startsWith("/")) path.substringBefore('?') else uri.path ?: path)
        // Explicit params are added after the query ones, so they win on a shared key: "/x?id=1"
        // with id=2 passes 2.
        postcard.with(toBundle(parseParams(path) + params))
        try {
            // A path that no registered group knows makes completion throw; that is logged and
            // null is returned.
            LogisticsCenter.completion(postcard)
        } catch (e: Exception) {
            Logger.tag("AdPresenter").e(e)
            return null
        }
        // A fragment route gives a new instance on every call, built through the public
        // no-argument constructor; routes other than provider and fragment, activities included,
        // give null.
        return when (postcard.type) {
            RouteType.PROVIDER -> postcard.provider
            RouteType.FRAGMENT -> (postcard.destination.getConstructor().newInstance() as Fragment)
                .apply { arguments = postcard.extras }
            else -> null
        }
    }

    fun preload(path: String) {
        navigation(path)
    }

    fun createFragment(path: String, params: Map<String, Any?> = emptyMap()) =
        navigation(path, params) as? Fragment

    /** The query of a router path; read by hand, since a value such as url=https://… makes Uri take it for a scheme. */
    fun parseParams(path: String): Map<String, Any?> =
        path.substringAfter('?', "").split('&').filter { it.isNotEmpty() }.associate {
            // A piece without '=' gets an empty value, a value keeps any later '=' signs, and a
            // repeated key keeps its last value: "?a=1&b=x%20y&c&a=3" gives a=3, b="x y" and c="".
            java.net.URLDecoder.decode(it.substringBefore('='), "UTF-8") to java.net.URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }

    /** Opens the screen of a path over the current one; clearTop returns to it if it is open. */
    fun navigate(
        path: String,
        params: Map<String, Any?> = emptyMap(),
        animations: Animations = Animations.DEFAULT,
        clearTop: Boolean = false,
    ) {
        val manager = fragmentManager() ?: return
        // Only back-stack names are searched; the root from start has no entry, which is why popTo
        // handles it separately.
        if (clearTop && (0 until manager.backStackEntryCount).any { manager.getBackStackEntryAt(it).name == path }) {
            manager.popBackStack(path, 0)
            location = path
            return
        }
        val fragment = createFragment(path, params) ?: return
        // The screen below is hidden (and shown again when this one is popped), so it gets its
        // onHiddenChanged / onVisible / onInvisible callbacks.
        val below = currentFragment()
        // The tag and the entry name are both the path, which clearTop and back read later;
        // commitAllowingStateLoss does not throw after state is saved, and such a transaction is
        // lost if the activity is recreated from saved state.
        manager.beginTransaction().setTransition(animations.transit)
            .apply { if (below != null) hide(below) }
            .add(android.R.id.content, fragment, path).addToBackStack(path)
            .commitAllowingStateLoss()
        location = path
    }

    /** Starts afresh on the screen of a path: every screen before it is closed. */
    fun start(path: String) {
        val manager = fragmentManager() ?: return
        // The fragment is created before anything is popped, so an unresolved path leaves the
        // stack as it was.
        val fragment = createFragment(path) ?: return
        if (manager.backStackEntryCount > 0) {
            manager.popBackStack(manager.getBackStackEntryAt(0).id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
        // Queued after the pop, so it runs second; replace clears the container and adds the root
        // without an entry, so going back on it finishes the activity.
        manager.beginTransaction().replace(android.R.id.content, fragment, path).commitAllowingStateLoss()
        location = path
        rootPath = path
    }

    fun goBack() = back()
    /** Navigation here is never delayed: nothing to set. */
    fun setDelay(delay: Int) {}
    /** The page asked to go back: closes the screen on top. */
    fun refresh() = back()
    fun b() = back()
    fun openUri(uri: String) = navigate(uri)
    fun currentPath() = location
    fun findService(path: String) = navigation(path)
    /** Back to the main screen of the activity: every screen above the root is closed. */
    fun navigateTo(activity: Activity?) = popTo(rootPath)
    fun jumpTo(activity: Activity?) = navigateTo(activity)
    /** The page's tracking call: nothing is tracked here. */
    fun track() {}
    var lastAdLoadTime = 0L

    /** Closes the screen on top; the activity when it was the last one. */
    fun back() {
        val activity = activityRef.get() ?: return
        val manager = activity.supportFragmentManager
        if (manager.backStackEntryCount == 0) {
            activity.finish()
            return
        }
        manager.popBackStack()
        // popBackStack only queues the pop, so the count still includes the popped entry: with [A,
        // B, C], a count of 3 gives index 1, which is B; with one entry, index -1 falls back to
        // the root path.
        val below = manager.backStackEntryCount - 2
        location = if (below >= 0) manager.getBackStackEntryAt(below).name ?: "" else rootPath
    }

    private fun toBundle(params: Map<String, Any?>) = Bundle().apply {
        params.forEach { (key, value) ->
            when (value) {
                // String and the boxed numbers are matched before Serializable, which they
                // implement; anything unlisted is stored as its toString, and null as a null
                // string.
                null -> putString(key, null)
                is String -> putString(key, value)
                is Boolean -> putBoolean(key, value)
                is Int -> putInt(key, value)
                is Long -> putLong(key, value)
                is Float -> putFloat(key, value)
                is Double -> putDouble(key, value)
                is Parcelable -> putParcelable(key, value)
                is Serializable -> putSerializable(key, value)
                else -> putString(key, value.toString())
            }
        }
    }
}
