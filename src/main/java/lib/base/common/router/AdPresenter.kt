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
    private var activityRef = WeakReference<BaseActivity>(null)
    private var location = ""
    private var rootPath = ""

    init {
        ARouter.getInstance().addRouteGroup(`ARouter$$Group$$arouter`())
        Routes.register()
    }

    fun attachActivity(activity: BaseActivity) {
        activityRef = WeakReference(activity)
    }

    val instance get() = this

    fun currentActivity(): Activity? = activityRef.get()

    /** The current activity, or the application before any activity is up. */
    val context: Context get() = currentActivity() ?: BaseApplication.app

    private fun fragmentManager(): FragmentManager? = activityRef.get()?.supportFragmentManager

    fun currentFragment(): BaseFragment? =
        fragmentManager()?.findFragmentById(android.R.id.content) as? BaseFragment

    fun currentLocation() = location

    /** The screen on top, which a timed callback checks it still belongs to. */
    val owner: Fragment? get() = currentFragment()

    /** After the splash ad of a hot start: back to the screen it was shown over. */
    fun show() = back()

    /** After the splash ad of a cold start: on to the main screen. */
    fun loadAd(activity: Activity?) {
        if (activity != null) start(ActivityProvider.mainPath())
    }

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
        val postcard = ARouter.getInstance().build(uri.path ?: path)
        postcard.with(toBundle(parseParams(path) + params))
        try {
            LogisticsCenter.completion(postcard)
        } catch (e: Exception) {
            Logger.tag("AdPresenter").e(e)
            return null
        }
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

    fun parseParams(path: String): Map<String, Any?> {
        val uri = android.net.Uri.parse(path)
        if (uri.isOpaque) return emptyMap()
        return uri.queryParameterNames.associateWith { uri.getQueryParameter(it) }
    }

    /** Opens the screen of a path over the current one; clearTop returns to it if it is open. */
    fun navigate(
        path: String,
        params: Map<String, Any?> = emptyMap(),
        animations: Animations = Animations.DEFAULT,
        clearTop: Boolean = false,
    ) {
        val manager = fragmentManager() ?: return
        if (clearTop && (0 until manager.backStackEntryCount).any { manager.getBackStackEntryAt(it).name == path }) {
            manager.popBackStack(path, 0)
            location = path
            return
        }
        val fragment = createFragment(path, params) ?: return
        manager.beginTransaction().setTransition(animations.transit)
            .add(android.R.id.content, fragment, path).addToBackStack(path)
            .commitAllowingStateLoss()
        location = path
    }

    /** Starts afresh on the screen of a path: every screen before it is closed. */
    fun start(path: String) {
        val manager = fragmentManager() ?: return
        val fragment = createFragment(path) ?: return
        if (manager.backStackEntryCount > 0) {
            manager.popBackStack(manager.getBackStackEntryAt(0).id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
        manager.beginTransaction().replace(android.R.id.content, fragment, path).commitAllowingStateLoss()
        location = path
        rootPath = path
    }

    /** Closes the screen on top; the activity when it was the last one. */
    fun back() {
        val activity = activityRef.get() ?: return
        val manager = activity.supportFragmentManager
        if (manager.backStackEntryCount == 0) {
            activity.finish()
            return
        }
        manager.popBackStack()
        val below = manager.backStackEntryCount - 2
        location = if (below >= 0) manager.getBackStackEntryAt(below).name ?: "" else rootPath
    }

    private fun toBundle(params: Map<String, Any?>) = Bundle().apply {
        params.forEach { (key, value) ->
            when (value) {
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
