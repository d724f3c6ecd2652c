/*
 * Shows the launch splash, and an ad over it when the "app_kaiping2" slot is enabled, not blocked
 * and ready, before handing control on through showAd. onFirstLoad sets the branding and checks
 * the switches. It then arms a six-second timeout and observes the slot's LiveData. A loaded
 * result is drawn into flSplashAd; its shown callback cancels the timeout and its close callback
 * calls showAd. The lifecycle methods pass pause, resume and destroy to the ad view, and the
 * forever observer is removed when the view goes away.
 */
package com.rr.walk.component

import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import ads.core.AdManager
import ads.core.AdSwitch
import ads.core.AdResult
import ads.core.AdView
import app.network.ActivityProvider
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.base.common.BaseFragment
import com.rr.walk.R
import com.umeng.analytics.MobclickAgent
import configs.Constants
import kotlin.jvm.JvmField
import kotlinx.android.synthetic.main.fragment_splash_ad.*

@Route(path = "/app/splashAd")
class SplashAdFragment : BaseFragment() {

    // Filled from the route argument "isHotstartBack" by the generated injector; it decides which
    // router call showAd makes.
    @Autowired(name = "isHotstartBack")
    @JvmField
    var hotStart: Boolean = false

    private var liveData: LiveData<AdResult>? = null
    private var observer: Observer<AdResult>? = null
    private var ad: AdView? = null
    // Created on the thread that builds the fragment; its only post is the timeout, which
    // removeCallbacksAndMessages(null) clears.
    private val handler = Handler()
    private var startTime = 0L

    private fun showAd() {
        // On a hot start back into the app this calls router.show(); on a cold start it asks
        // router to load with the current activity.
        if (hotStart) {
            router.show()
        } else {
            router.loadAd(ActivityProvider.current())
        }
    }

    // Back and home keys are swallowed while the splash is showing
    override fun onKeyEvent(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true
        }
        return super.onKeyEvent(keyCode, event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyImmersionBar(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.fragment_splash_ad, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        ad?.destroy()
        // The observer was added with observeForever, which is not bound to a lifecycle, so it
        // stays registered until it is removed here.
        if (observer != null) {
            liveData?.removeObserver(observer!!)
        }
        applyImmersionBar(false)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd(SplashAdFragment::class.java.simpleName)
        ad?.pause()
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart(SplashAdFragment::class.java.simpleName)
        ad?.resume()
    }

    override fun onFirstLoad() {
        super.onFirstLoad()
        if (Constants.isStoreVersion()) {
            clSplashAdBg.setBackgroundResource(R.drawable.store_splash_bg)
            ivIcon.setImageResource(R.drawable.store_icon_launcher)
            tvSplashDesc.setText(R.string.splash_yunkong_msg)
        } else {
            clSplashAdBg.setBackgroundResource(R.drawable.splash_bg)
        }
        if (!AdSwitch.isSlotEnabled("app_kaiping2")) {
            showAd()
            return
        }
        if (AdSwitch.isBlocked()) {
            showAd()
            return
        }
        if (!AdSwitch.isSlotReady("app_kaiping2")) {
            showAd()
            return
        }
        // Give up on the ad if it has not been shown within six seconds
        handler.postDelayed({
            // Falls back only while this fragment is still the router's owner, so a late timeout
            // after hand-off does nothing.
            if (router.owner == this) {
                flSplashAd.visibility = View.GONE
                showAd()
            }
        }, 6000)
        liveData = AdManager.adLiveData("app_kaiping2")
        observer = object : Observer<AdResult> {
            override fun onChanged(t: AdResult?) {
                if (t?.isLoaded() == true) {
                    liveData?.removeObservers(this@SplashAdFragment)
                    ad = AdManager.createAdView(t, flSplashAd)
                    ad?.onAdShown {
                        startTime = System.currentTimeMillis()
                        // Passing null removes every pending post on this handler, including the
                        // six-second timeout.
                        handler.removeCallbacksAndMessages(null)
                    }
                    ad?.onAdClosed {
                        showAd()
                    }
                }
            }
        }
        liveData?.observeForever(observer!!)
    }

}
