/*
 * Base fragment that ties view creation to a lazy-load and visibility protocol. resetState, called
 * in onCreate and onDestroyView, arms pendingFirstLoad. Whichever of onViewCreated or
 * setUserVisibleHint first sees both a stored root view and a visible hint runs onFirstLoad once
 * and reports onVisibleChanged(true). Show and hide transactions reach onVisible and onInvisible
 * through onHiddenChanged instead. It also provides toast and snackbar helpers that rely on the
 * host being a BaseActivity, a five-second click throttle, keyboard hiding, status bar padding for
 * a view with id app_bar, and a per-view id cache cleared in onDestroyView.
 */
package com.base.common

import android.app.Instrumentation
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.snackbar.Snackbar
import lib.base.common.router.AdPresenter
import lib.base.common.log.Logger
import lib.base.core.util.RateChecker
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class BaseFragment : Fragment() {
    /**
     * Created on the first getCachedView call and emptied in onDestroyView, so it only holds views
     * of the current view hierarchy.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * 是否尚未执行首次加载
     */
    var pendingFirstLoad = false
    /**
     * fragment是否可见
     */
    var visibleLoaded = false

    /**
     * Time in milliseconds of the last click that isClickAllowed let through. It starts at 0, so
     * the first check passes.
     */
    var lastClickTime: Long = 0
    /**
     * 根布局
     */
    var rootView: View? = null
    /**
     * 是否重用布局
     */
    var reuseView = false

    /**
     * Set in onCreate from the host BaseActivity's mRouter. Because it is lateinit, reading it
     * before onCreate throws.
     */
    lateinit var router: AdPresenter

    /**Snackbar
     * @param rootView root view
     * @param message message que l'on souhaite afficher
     * @param duration Durée d'affichage du message
     */
    fun snackbar(
        rootView: View?,
        message: String? = "",
        duration: Int = Snackbar.LENGTH_LONG
    ) {
        if (rootView != null) {
            // A null message is shown as an empty string. Because setAction gets a null listener,
            // no action button is shown.
            Snackbar.make(rootView, message ?: "", duration)
                .setAction("Action", null).show()
        }
    }

    /**
     * Toast (message en string resource)
     * @param message message que l'on souhaite afficher
     */
    fun showToastRes(message: Int) {
        toast(resources.getString(message))
    }

    /**
     * Toast (message en String)
     * @param message message que l'on souhaite afficher
     * @param duration Durée d'affichage du message
     */
    fun toast(message: String?, duration: Int = Toast.LENGTH_SHORT) {
        if (message != null) {
            // The message is dropped silently when the fragment is detached or its host is not a
            // BaseActivity.
            val baseActivity = activity as? BaseActivity
            baseActivity?.toast(message, duration)
        }
    }

    /**
     * 是否允许点击
     */
    fun isClickAllowed(): Boolean {
        // Rejected calls do not move lastClickTime, so the window counts from the last accepted
        // click. Example: accepted at t=0, then a call at 3000 ms returns false, and a call at
        // 6000 ms returns true and becomes the new reference.
        return if (System.currentTimeMillis() - lastClickTime < 5000) {
            false
        } else {
            lastClickTime = System.currentTimeMillis()
            true
        }
    }

    /**
     * 隐藏软键盘
     */
    open fun hideSoftInput() {
        // Uses the application context, so the manager can be obtained even when the fragment is
        // detached.
        val  inputManager = ContextCompat.getSystemService(BaseApplication.getAppContext(),
            InputMethodManager::class.java)
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(view?.windowToken, 0)
        }
    }

    companion object {
        @Volatile
        private var softInputClosing = false

        fun isSoftInputClosing() = softInputClosing

        fun setSoftInputClosing(value: Boolean) {
            softInputClosing = value
        }
    }

    /**
     * Reads and writes the shared companion flag, so a value set through one fragment is seen by
     * all. Java callers see both accessors as softInputClosing.
     */
    var isSoftInputClosing: Boolean
        @JvmName("softInputClosing") get() = isSoftInputClosing()
        @JvmName("softInputClosing") set(value) = setSoftInputClosing(value)

    fun applyImmersionBar(hideNavigationBar: Boolean) = hideNavigationBar(hideNavigationBar)

    /**
     * These helpers are aliases. Every form without a view goes through toast, so
     * showSnackbar(message) shows a toast, not a snackbar.
     */
    fun showToast(message: String?) = toast(message)
    fun showMessage(view: View?, message: String?) = snackbar(view, message)
    fun showMessage(message: String?) = toast(message)
    fun showSnackbar(message: String?) = toast(message)
    /**
     * Falls back to the fragment's own view when none is given. If both are null, snackbar shows
     * nothing.
     */
    fun showSnackbar(view: View?, message: String?) = snackbar(view ?: this.view, message)
    @JvmName("routerOf") fun getRouter() = router
    open fun getPageName() = javaClass.simpleName

    fun hideNavigationBar(hideNavigationBar: Boolean = false) {
        // Does nothing when the host activity is not a BaseActivity.
        if (activity is BaseActivity) {
            (activity as BaseActivity).initImmersionBar(hideNavigationBar = hideNavigationBar)
        }
    }

    /**
     * 关闭软键盘
     */
    fun closeSoftInputV2() {
        setSoftInputClosing(true)
        // Waits 200 ms in a GlobalScope coroutine, which is tied to no lifecycle, then sends a
        // synchronous BACK key press through Instrumentation. The shared flag stays true until
        // something calls setSoftInputClosing(false).
        GlobalScope.launch {
            delay(200)
            Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_BACK)
        }
    }

    /**
     * The key is intercepted
     */
    open fun onKeyEvent(keyCode: Int, event: KeyEvent?) = false

    open fun getExtraLayoutId() = 0

    /**
     * Set on the root view in onViewCreated. It makes that view clickable, so it consumes taps
     * instead of letting them reach views underneath.
     */
    object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View) {
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (needsStatusBarPadding()) {
            // Looks up the id named app_bar in the app's package at runtime, so this class needs
            // no compile-time id. getIdentifier returns 0 when no such id exists, and then no view
            // is found.
            val identifier = resources.getIdentifier(
                "app_bar",
                "id",
                context?.packageName
            )
            val appBarLayout =
                view?.findViewById<View>(identifier)
            if (appBarLayout != null) {
                // Sets the app bar's top padding to the status bar height and keeps the other
                // three paddings. Padding is set, not added, so repeated calls do not stack. A
                // height of 0 or less leaves the padding unchanged.
                val statusBarHeight = RateChecker.statusBarHeight()
                if (statusBarHeight > 0) appBarLayout.setPadding(
                    appBarLayout.paddingLeft,
                    statusBarHeight,
                    appBarLayout.paddingRight,
                    appBarLayout.paddingBottom
                )
            }
        }
    }

    /**
     * Override to return false to skip the app bar padding in onActivityCreated.
     */
    open fun needsStatusBarPadding() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast means that hosting this fragment in an activity that is not a BaseActivity
        // throws ClassCastException here.
        router = (context as BaseActivity).mRouter
        // Lets ARouter fill @Autowired fields, so they are set before a subclass's code after
        // super.onCreate runs.
        ARouter.getInstance().inject(this)
        resetState()
    }

    override fun onDestroyView() {
        hideSoftInput()
        super.onDestroyView()
        // Clearing rootView and rearming pendingFirstLoad makes the next onViewCreated on this
        // instance, for example on return from the back stack, run onFirstLoad again.
        resetState()
        clearViewCache()
    }

    /**
     *
     * fragment show or hide 时调用
     *
     */
    override fun onHiddenChanged(hidden: Boolean) {
        // hidden is true after a hide transaction and false after show. Neither visibleLoaded nor
        // pendingFirstLoad changes here. A shown fragment gets onVisible and then onResumeVisible.
        super.onHiddenChanged(hidden)
        if (hidden) {
            onInvisible()
        } else if (!hidden) {
            onVisible()
            onResumeVisible()
        }
    }

    override fun onPause() {
        super.onPause()
        Logger.tag("ActivityLifecycleCall").d("${javaClass.simpleName}:onPause")
    }

    override fun onResume() {
        super.onResume()
        Logger.tag("ActivityLifecycleCall").d("${javaClass.simpleName}:onResume")
    }

    override fun onStop() {
        super.onStop()
        Logger.tag("ActivityLifecycleCall").d("${javaClass.simpleName}:onStop")
    }

    /**
     * Only the first onViewCreated after resetState stores the view. If the hint is already true
     * (the Fragment default), it runs the pending first load here, because earlier
     * setUserVisibleHint calls returned before the view existed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // rootView尚未初始化
        if (rootView == null) {
            rootView = view
            // 如果hint = true
            if (userVisibleHint) {
                // 执行执行首次加载数据
                if (pendingFirstLoad) {
                    onFirstLoad()
                    pendingFirstLoad = false
                }
                onVisibleChanged(true)
                visibleLoaded = true
            }
        }
        // resetState leaves reuseView true, so the stored rootView is passed to super unless
        // setReuseState(false) was called after onCreate. Right after being stored, rootView is
        // this same view.
        val targetView = if (reuseView) rootView else view
        // consume clicks on the root view
        view.setOnClickListener(NoOpClickListener)
        super.onViewCreated(targetView ?: view, savedInstanceState)
    }

    // 重写这个方法，fragment的hint状态变化时会回调这个方法
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // rootView没准备好,不执行操作
        if (rootView == null) {
            // A hint set before the view exists is not lost, because onViewCreated reads
            // userVisibleHint when the view arrives.
            return
        }
        // 首次加载且rootView准备好且可见状态
        if (pendingFirstLoad && isVisibleToUser) {
            onFirstLoad()
            pendingFirstLoad = false
        }
        // 可见
        if (isVisibleToUser) {
            // Each true hint fires onVisibleChanged(true), even when already visible. A false hint
            // fires onVisibleChanged(false) only after a visible one, so a false hint before any
            // visible one does nothing.
            onVisibleChanged(true)
            visibleLoaded = true // 每次切换为true
        } else {
            // 不可见状态
            if (visibleLoaded) {
                visibleLoaded = false
                onVisibleChanged(false)
            }
        }
    }

    /**
     * 首次加载时回调
     */
    open fun onFirstLoad() = onFragmentFirstVisible()

    /**
     * Default target of onFirstLoad; subclasses may override either one.
     */
    open fun onFragmentFirstVisible() {}

    /**
     * 是否只请求一次
     */
    open fun shouldLoadOnce(): Boolean {
        return false
    }

    open fun onDataReady() {

    }

    /**
     * fragment可见状态改变时回调
     * @param isVisible
     */
    open fun onVisibleChanged(isVisible: Boolean) {
        // Overriding this without calling super skips onVisible and onInvisible, including the
        // keyboard hiding in onInvisible.
        if (isVisible) {
            onVisible()
        } else {
            onInvisible()
        }
    }

    /**
     * fragment对用户变为可见时回调
     */
    open fun onVisible() {

    }

    /**
     *
     * fragment对用户可见后回调
     *
     */
    open fun onResumeVisible() {

    }

    /**
     * fragment对用户变为不可见时回调
     */
    open fun onInvisible() {
        // Hides the keyboard whenever the fragment becomes invisible; overrides should call super
        // to keep this.
        hideSoftInput()
    }

    private fun resetState() {
        pendingFirstLoad = true
        visibleLoaded = false
        rootView = null
        reuseView = true
    }

    open fun onSuccessViewReady(successView: View) {}

    /**
     * 是否重用视图
     * @param isReuse
     */
    fun setReuseState(isReuse: Boolean) {
        // Takes effect at the next onViewCreated. It must be called after onCreate, because
        // resetState in onCreate sets reuseView back to true.
        reuseView = isReuse
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Same lookup rule as the dialog base: found views are reused, and ids that are not found are
     * searched again on each call.
     */
    open fun getCachedView(id: Int): View? {
        if (viewCache == null) viewCache = hashMapOf()
        var view = viewCache?.get(id)
        if (view == null) {
            view = this.view?.findViewById(id)
            viewCache?.put(id, view)
        }
        return view
    }
}
