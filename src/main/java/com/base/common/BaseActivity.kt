/*
 * Base AppCompatActivity for screens that host fragments. On create it applies immersive bars,
 * publishes itself through static references and attaches to the AdPresenter router. It also
 * watches the back stack, so that after a pop the fragment that becomes current gets onDataReady.
 * Back presses and key events go first to the router's current fragment. After onStop and both
 * onSaveInstanceState overloads it calls FragmentManagerHelper.noteStateNotSaved, and it forwards
 * activity results to OnActivityResultLiveData.
 */
package com.base.common

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle
import android.view.KeyEvent
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentManagerHelper
import com.base.common.livedata.OnActivityResultLiveData
import com.base.common.util.ToastUtils
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.base.common.model.ActivityResultEvent
import lib.base.common.router.AdPresenter
import lib.base.common.log.Logger
import java.lang.reflect.Field
import java.lang.reflect.Method

/**
 * fragment页面的 activity__1
 */
open class BaseActivity : AppCompatActivity() {
    /**
     * The entry count seen at the last back-stack change; a smaller new count means a pop.
     */
    private var backStackCount = 0

    /**
     * noteStateNotSavedMethod and fragmentMgr are filled on the first reflective lookup and reused
     * on later calls.
     */
    private var noteStateNotSavedMethod: Method? = null
    private lateinit var fragmentMgr: Any

    val mRouter = AdPresenter

    /**
     * Simple class names matched while walking up the superclasses to reach the class that
     * declares mFragments.
     */
    private val fragmentClassNames = arrayOf("Activity", "FragmentActivity")//是否为 support包

    /**
     * Walks from the runtime class up to, but not including, Object and returns the first declared
     * method matching the name and parameter types, or null.
     */
    private fun findMethod(target: Any, methodName: String, vararg parameterTypes: Class<*>): Method? {
        var clazz: Class<*> = target.javaClass
        while (clazz != Any::class.java) {
            try {
                return clazz.getDeclaredMethod(methodName, *parameterTypes)
            } catch (ignored: Exception) {
            }
            clazz = clazz.superclass
        }
        return null
    }

    /**
     * The first call finds mFragments on the nearest superclass named Activity or
     * FragmentActivity, caches it and its noteStateNotSaved method, and invokes that method; any
     * exception is swallowed.
     */
    private fun invokeNoteStateNotSaved() {
        if (Build.VERSION.SDK_INT < 11) {
            return
        }

        try {
            if (noteStateNotSavedMethod != null && fragmentMgr != null) {
                noteStateNotSavedMethod!!.invoke(fragmentMgr)
            } else {
                var cls: Class<*> = javaClass
                do {
                    cls = cls.superclass
                } while (!(fragmentClassNames[0] == cls.simpleName || fragmentClassNames[1] == cls.simpleName))
                val fragmentMgrField = findField(cls, "mFragments")
                if (fragmentMgrField != null) {
                    fragmentMgr = fragmentMgrField.get(this)
                    noteStateNotSavedMethod = findMethod(fragmentMgr, "noteStateNotSaved")
                    if (noteStateNotSavedMethod != null) {
                        noteStateNotSavedMethod!!.invoke(fragmentMgr)
                    }
                }
            }
        } catch (ignored: Exception) {
        }

    }

    /**
     * Returns the field, made accessible, from cls or the first superclass that declares it, and
     * throws NoSuchFieldException when none does.
     */
    private fun findField(cls: Class<*>, fieldName: String): Field {
        var clazz: Class<*>? = cls
        while (clazz != null) {
            try {
                val f = clazz.getDeclaredField(fieldName)
                f.isAccessible = true
                return f
            } catch (ignored: Throwable) {
            }

            clazz = clazz.superclass
        }
        throw NoSuchFieldException()
    }

    fun isImmersionEnabled() = true

    /**
     * With the defaults the status bar is transparent with dark font and the black navigation bar
     * is hidden; passing false for hideNavigationBar shows it.
     */
    fun initImmersionBar(isDarkFont: Boolean = true, hideNavigationBar: Boolean = true) {
        val immersionBar = ImmersionBar.with(this)
        immersionBar.statusBarDarkFont(isDarkFont, 0.3f)
        immersionBar.statusBarColor(android.R.color.transparent)
        immersionBar.navigationBarColor(R.color.black)
        if (hideNavigationBar) {
            immersionBar.hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
        } else {
            immersionBar.hideBar(BarHide.FLAG_SHOW_BAR)
        }
        immersionBar.init()
    }

    //---------生命周期

    override fun onPause() {
        super.onPause()
        Logger.tag("ActivityLifecycleCall").log("${javaClass.simpleName}:onPause")
    }

    override fun onResume() {
        super.onResume()
        // Resuming publishes this activity again, so the static references follow the last created
        // or resumed BaseActivity.
        activity = this
        context = this
        Logger.tag("ActivityLifecycleCall").log("${javaClass.simpleName}:onResume")
    }

    override fun onStop() {
        super.onStop()
        Logger.tag("ActivityLifecycleCall").log("${javaClass.simpleName}:onStop")
        // The same call follows both onSaveInstanceState overloads, so it runs after every save as
        // well as on stop.
        FragmentManagerHelper.noteStateNotSaved(supportFragmentManager)
    }

    override fun onSaveInstanceState(outState: Bundle?, outPersistentState: PersistableBundle?) {
        super.onSaveInstanceState(outState, outPersistentState)
        FragmentManagerHelper.noteStateNotSaved(supportFragmentManager)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isImmersionEnabled()) {
            initImmersionBar()
        }
        // Both static references point at the most recently created BaseActivity until another
        // BaseActivity resumes and takes its place.
        activity = this
        context = this
        // The router is attached before the back-stack listener, because the listener queries
        // AdPresenter for the current fragment.
        mRouter.attachActivity(this)
        supportFragmentManager.addOnBackStackChangedListener(object : FragmentManager.OnBackStackChangedListener {
            override fun onBackStackChanged() {
                // Example: a count going from 3 to 2 calls onDataReady on the now-current
                // fragment, while going from 2 to 3 only updates backStackCount.
                if (supportFragmentManager.backStackEntryCount < backStackCount) {//退出了当前的界面
                    val fragment = AdPresenter.currentFragment()
                    fragment?.onDataReady()
                }
                backStackCount = supportFragmentManager.backStackEntryCount
            }
        })
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Later getIntent calls return this newest intent instead of the one that launched the
        // activity.
        setIntent(intent)//更新Intent的值
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Logger.tag("1BaseActivity").print("onSaveInstanceState")
        FragmentManagerHelper.noteStateNotSaved(supportFragmentManager)
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        // Tells the router each time this activity's fragments resume.
        AdPresenter.resumeFragments()
    }


    //屏蔽掉该页面的返回操作
    override fun onBackPressed() {
        val fragment = mRouter.currentFragment()
        // Back proceeds only when a current fragment exists and returns false; a null fragment or
        // true swallows the press.
        if (fragment?.shouldLoadOnce() == false) {
            super.onBackPressed()
        }
    }

    //屏蔽掉该页面的返回操作
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val fragment = mRouter.currentFragment()
        // A fragment returning true consumes the key; otherwise default handling runs.
        if (fragment?.onKeyEvent(keyCode, event) == true) {//屏蔽掉该页面的返回操作
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result, whatever its request code, is published as one event to the shared live
        // data.
        OnActivityResultLiveData.setValue(ActivityResultEvent(requestCode, resultCode, data))
    }

    fun toast(message: String, duration: Int = Toast.LENGTH_SHORT) {
        ToastUtils.toast(message, duration, this)
    }

    companion object {
        private val activityRef = Weak<BaseActivity>()//内存弱引用
        private val contextRef = WeakRef<BaseActivity>()
        /**
         * activity is read as non-null, while context is the nullable form of the same published
         * BaseActivity.
         */
        var activity: BaseActivity by activityRef
        var context: BaseActivity? by contextRef

        /**
         * activity2 and getActivity2 return the non-null activity; the four functions below all
         * return the nullable context.
         */
        val activity2: BaseActivity get() = activity
        @JvmName("activity2Of") fun getActivity2() = activity2
        fun currentActivity() = context
        fun topActivity() = context
        fun getCurrentActivity() = context
        fun currentActivityOrNull() = context
        /**
         * Returns BaseApplication.app, so it depends on that application having run onCreate.
         */
        fun appContext(): android.content.Context = BaseApplication.app
    }
}
