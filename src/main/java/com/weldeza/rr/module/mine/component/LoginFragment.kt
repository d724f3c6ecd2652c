/*
 * Shows a login screen that starts WeChat authorization and follows the result through two
 * LiveData sources. The WeChat API handle is taken in onCreateView. Click listeners and observers
 * are installed in onFirstLoad, and because they use requireView() that call has to come after the
 * view exists. userInfoBus on the activity-scoped UserInfoViewModel reports the login result,
 * while LoginLiveData drives the loading spinner. onResume and onPause report page start and end
 * to Umeng analytics.
 */
package com.weldeza.rr.module.mine.component

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.alibaba.android.arouter.facade.annotation.Route
import com.base.common.BaseActivity
import com.base.common.BaseFragment
import com.rr.walk.wxapi.WxPayHelper
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.umeng.analytics.MobclickAgent
import com.weldeza.rr.module.mine.R
import com.weldeza.rr.module.mine.viewmodel.UserInfoViewModel

import configs.Constants

import app.network.H5Urls

import livedata.LoginLiveData

@Route(path = "/module_mine/index/login")
class LoginFragment : BaseFragment() {

    /**
     * Lazy, so the activity-scoped view model is first fetched when initListeners subscribes to
     * userInfoBus.
     */
    private val viewModule by lazy {
        ViewModelProviders.of(BaseActivity.currentActivity()!!)[UserInfoViewModel::class.java]
    }
    lateinit var iwxapi: IWXAPI
	var from : String? = null


    private fun initWxApi() {
        iwxapi = WxPayHelper.wxapi
    }

    private fun initListeners() {

        // The launcher icon is swapped only when Constants.isCoin() is true; otherwise the
        // layout's icon stays.
        if (Constants.isCoin())
            requireView().findViewById<ImageView>(R.id.app_icon).setImageResource(R.drawable.store_icon_launcher)



        requireView().findViewById<TextView>(R.id.show_user).setOnClickListener {
            // The default channel opens eulaUrl and every other channel opens eulaCoinUrl, passed
            // as the "url" argument of the secrets route.
            if(Constants.isDefaultChannel()){
                router.navigate("/module_mine/index/secrets", mapOf("url" to H5Urls.eulaUrl))
            }else{
                router.navigate("/module_mine/index/secrets", mapOf("url" to H5Urls.eulaCoinUrl))
            }
        }
        requireView().findViewById<TextView>(R.id.show_mis).setOnClickListener {
            if(Constants.isDefaultChannel()){
                router.navigate("/module_mine/index/secrets", mapOf("url" to H5Urls.privacyUrl))
            }else{
                router.navigate("/module_mine/index/secrets", mapOf("url" to H5Urls.privacyCoinUrl))
            }
        }

        requireView().findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener{ router.back() }

        requireView().findViewById<TextView>(R.id.login_by_wx).setOnClickListener{
            requestWxAuth()
        }

        // Observing with the fragment as owner keeps the subscription alive across view
        // recreation. Results delivered while the fragment is only STARTED are dropped by the
        // RESUMED check.
        viewModule.userInfoBus.observe(this, Observer {
            val currentState = lifecycle.currentState
            if (currentState != Lifecycle.State.RESUMED) return@Observer

            requireView().findViewById<ProgressBar>(R.id.progressbar_loading).visibility =
                View.GONE

            // errorCode 0 with member 1 closes the login screen, and errorCode 0 with any other
            // member does nothing. A nonzero code shows errorMessage only while the login route is
            // still current, so the toast does not appear over another screen.
            when (it.errorCode) {
                0 -> if (it.member == 1) {
                    router.back()
	                arguments?.getString("from")
                }
                else -> {
                    if (!TextUtils.isEmpty(it.errorMessage) && it.errorMessage != null) {
                        if (router.currentPath() == "/module_mine/index/login") Toast.makeText(context, it.errorMessage, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })

        LoginLiveData.observe(this, Observer {
            // A value of 0 shows the spinner and any other value hides it. userInfoBus also hides
            // it when a result arrives.
            if (it != 0) {
                requireView().findViewById<ProgressBar>(R.id.progressbar_loading).visibility =
                    View.GONE
            } else {
                requireView().findViewById<ProgressBar>(R.id.progressbar_loading).visibility =
                    View.VISIBLE
            }
        })
    }

    private fun requestWxAuth() {
        // Without the WeChat app installed, a toast is shown and no request is sent.
        if (!iwxapi.isWXAppInstalled) {
            Toast.makeText(context, "您还未安装微信客户端", Toast.LENGTH_SHORT).show()
            return
        }
        val authReq = SendAuth.Req()
        authReq.scope = "snsapi_userinfo"
        iwxapi.sendReq(authReq)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        super.onCreateView(inflater, container, savedInstanceState)
        // The handle is assigned before inflation so that it is set by the time the login button
        // can be tapped.
        initWxApi()
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Closes any open keyboard while the view is being torn down.
        hideSoftInput()
    }

    override fun onPause() {
        super.onPause()
        // Paired with onPageStart in onResume under the same simple class name, so Umeng can time
        // the visit.
        MobclickAgent.onPageEnd(LoginFragment::class.java.simpleName)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart(LoginFragment::class.java.simpleName)
    }

    override fun onFirstLoad() {
        super.onFirstLoad()
        initListeners()
    }

}
