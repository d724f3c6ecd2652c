/*
 * Runs a screen that logs in with a phone number, or binds one, using an SMS code. It also runs
 * the resend countdown for that code. onFirstLoad calls initViews, which sets up result observers
 * and click handlers. A tap on send code calls updatePhone and starts a 60-second timer. A tap on
 * login checks both fields, then calls changePhone or bindPhone depending on
 * Constants.isPhoneLogin(), and shows a spinner. The spinner is hidden again by the matching
 * result observer or by PhoneLoginFailLiveData.
 */
package com.weldeza.rr.module.mine.component

import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.base.common.BaseActivity
import com.base.common.BaseFragment
import com.umeng.analytics.MobclickAgent
import com.weldeza.rr.module.mine.R
import com.weldeza.rr.module.mine.livadata.PhoneLoginFailLiveData
import com.weldeza.rr.module.mine.viewmodel.UserInfoViewModel
import configs.Constants
import app.network.ActivityProvider
import service.OnBottomNavigationSelected

@Route(path = "/module_mine/index/phonelogin")
class PhoneLoginFragment : BaseFragment(), View.OnClickListener {
    /**
     * Scoped to the current activity, so userInfoBus is shared with every screen of that activity
     * that uses this view model; updatePhone and changePhone go through it.
     */
    private val viewModule by lazy { ViewModelProviders.of(BaseActivity.currentActivity()!!).get(UserInfoViewModel::class.java) }
    /**
     * Scoped to this fragment alone; bindPhone reports back through its bindPhoneLiveData.
     */
    private val bindViewModule by lazy { ViewModelProviders.of(this).get(UserInfoViewModel::class.java) }
    /**
     * Kept in a field so onDestroyView can cancel a countdown that is still running.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * Filled in by ARouter from the route arguments; a value of 1 opens the task tab after a
     * successful login, and any other value just goes back.
     */
    @Autowired
    @JvmField
    var formTask: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_phone_login, container, false)
    }


    /**
     * Uses requireView throughout, so it only works once the view exists; onFirstLoad is its
     * caller.
     */
    private fun initViews() {
        val textTitle=requireView().findViewById<TextView>(R.id.text_title)
        // The same flag later decides whether login calls changePhone or bindPhone.
        textTitle.text = if (Constants.isPhoneLogin()) "手机登录" else "绑定手机"
        viewModule.userInfoBus.observe(this, Observer {
            // Drops emissions while this screen is not resumed, because the shared activity-scoped
            // data can fire for actions started on other screens.
            if (lifecycle.currentState != Lifecycle.State.RESUMED) return@Observer
            val progress=requireView().findViewById<ProgressBar>(R.id.progressbar_loading)
            progress.visibility = View.GONE
            // Success needs errorCode 0 and a non-empty user_name; with an empty name nothing
            // further happens.
            if (it.errorCode == 0) {
                if (!TextUtils.isEmpty(it.user_name)) {
                    // formTask 1 brings the current activity forward and asks the "/main/service"
                    // service to show the task module.
                    if (formTask == 1) {
                        router.navigateTo(ActivityProvider.current())
                        val navigationSelected = router.findService("/main/service")
                        (navigationSelected as OnBottomNavigationSelected).createFragment(
                            "/module_task/index"
                        )
                    } else {
                        router.back()
                    }
                }
            } else if (!TextUtils.isEmpty(it.errorMessage) && null != it.errorMessage) {
                // The error shows only while this route is on top; resetting the code to -1 and
                // the message to empty keeps LiveData from showing the same error again when it
                // redelivers its last value.
                if (router.currentPath() == "/module_mine/index/phonelogin" && (it.errorMessage?.length ?: 0 > 0)) {
                    showSnackbar(it.errorMessage)
                    it.errorCode = -1
                    it.errorMessage = ""
                }
                val progress=requireView().findViewById<ProgressBar>(R.id.progressbar_loading)
                progress.visibility = View.GONE
            }
        })

        bindViewModule.bindPhoneLiveData.observe(this, Observer {
            // A non-empty error is shown once and then cleared in the same way; because the code
            // becomes -1 here, the success check below is skipped for that value.
            if (null != it?.errorMessage && (it.errorMessage?.length ?: 0 > 0)) {
                if (router.currentPath() == "/module_mine/index/phonelogin") {
                    showSnackbar(it?.errorMessage)
                    it?.errorCode = -1
                    it?.errorMessage = ""
                }
                val progress=requireView().findViewById<ProgressBar>(R.id.progressbar_loading)
                progress.visibility = View.GONE
            }
            // Only a bind result with code 0 navigates; the progress bar is not hidden on this
            // path.
            if (it?.errorCode == 0) {
                router.navigateTo(ActivityProvider.current())
            }
        })
        val toolbar=requireView().findViewById<Toolbar>(R.id.toolbar)
        toolbar?.setNavigationOnClickListener {
            router.back()
        }
        val buttonLogin=requireView().findViewById<TextView>(R.id.button_login)
        buttonLogin.setOnClickListener(this)
        val sendCode=requireView().findViewById<TextView>(R.id.button_send_code)
        sendCode.setOnClickListener(this)
        // Theme-specific colours for the send-code text and the login background; onFinish
        // restores these same styles after a countdown.
        if (Constants.isHwTheme()) {
            val textCode=requireView().findViewById<TextView>(R.id.button_send_code)
            textCode.setTextColor(resources.getColor(R.color.hw_color))
            val buttonLogin1 = requireView().findViewById<TextView>(R.id.button_login)
            buttonLogin1.setBackgroundResource(R.drawable.bg_walk_button_volite)
        } else {
            val textCode = requireView().findViewById<TextView>(R.id.button_send_code)
            textCode?.setTextColor(resources.getColor(R.color.colorPrimary))
            val buttonLogin = requireView().findViewById<TextView>(R.id.button_send_code)
            buttonLogin?.setBackgroundResource(R.drawable.bg_send_code)
        }
    }

    override fun onClick(v: View?) {
        if (null == v) return
        when (v.id) {
            R.id.button_send_code -> {
                val phone=requireView().findViewById<EditText>(R.id.et_input_phone)
                // Only the length is checked, so any 11 characters pass.
                if (phone.text.toString().length != 11) {
                    showSnackbar(getString(R.string.phone_number_error))
                    return
                }
                // The code request goes through the activity-scoped view model before the
                // countdown starts.
                viewModule.updatePhone(phone.text.toString())
                // Resend countdown: 60 s, ticking every second
                countDownTimer = object : CountDownTimer(60000, 1000) {
                    // Puts back the theme styling, the original label and the clickability that
                    // onTick turned off.
                    override fun onFinish() {
                        if (Constants.isHwTheme()) {
                            val textCode = requireView().findViewById<TextView>(R.id.button_send_code)
                            textCode.setTextColor(resources.getColor(R.color.hw_color))
                            val buttonLogin = requireView().findViewById<TextView>(R.id.button_login)
                            buttonLogin.setBackgroundResource(R.drawable.bg_walk_button_volite)
                        } else {
                            val textCode = view?.findViewById<TextView>(R.id.button_send_code)
                            textCode?.setTextColor(resources.getColor(R.color.colorPrimary))
                            val buttonLogin = view?.findViewById<TextView>(R.id.button_send_code)
                            buttonLogin?.setBackgroundResource(R.drawable.bg_send_code)
                        }
                        val sendCode = view?.findViewById<TextView>(R.id.button_send_code)
                        sendCode?.setText(R.string.send_safe_code)
                        val sendCode2 = view?.findViewById<TextView>(R.id.button_send_code)
                        sendCode2?.isClickable = true
                    }

                    override fun onTick(millisUntilFinished: Long) {
                        val sendCode = view?.findViewById<TextView>(R.id.button_send_code)
                        // Shows whole seconds by integer division; for example, 42 700 ms left
                        // shows 42.
                        sendCode?.text = "重发(${millisUntilFinished / 1000})"
                        val sendCode2 = view?.findViewById<TextView>(R.id.button_send_code)
                        // Set on every tick, so the button cannot be tapped again until onFinish
                        // runs.
                        sendCode2?.isClickable = false
                    }
                }
                // Gives the button its greyed-out look for the whole countdown; this is applied
                // before the timer starts.
                val textCode = requireView().findViewById<TextView>(R.id.button_send_code)
                textCode.setTextColor(resources.getColor(R.color.c_9B9B9B))
                val buttonLogin = requireView().findViewById<TextView>(R.id.button_send_code)
                buttonLogin.setBackgroundResource(R.drawable.bg_send_code_click)
                countDownTimer?.start()
            }
            R.id.button_login -> {
                val phone=requireView().findViewById<EditText>(R.id.et_input_phone)
                if (phone.text.toString().length != 11) {
                    showSnackbar(getString(R.string.phone_number_error))
                    return
                }
                val safe=requireView().findViewById<EditText>(R.id.et_input_safe)
                // The code needs at least 4 characters; longer input is accepted as is.
                if (safe.text.toString().length<4) {
                    showSnackbar(getString(R.string.safe_code_error))
                    return
                }
                if (Constants.isPhoneLogin()) {
                    viewModule.changePhone(phone.text.toString(), safe.text.toString())
                } else {
                    bindViewModule.bindPhone(phone.text.toString(), safe.text.toString())
                }
                // The spinner stays up until one of the result observers or PhoneLoginFailLiveData
                // hides it.
                val progress=requireView().findViewById<ProgressBar>(R.id.progressbar_loading)
                progress.visibility = View.VISIBLE
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops further ticks once the view is gone; onTick already reads views through view?. and
        // skips them when the view is null.
        countDownTimer?.cancel()
        hideSoftInput()
    }

    override fun onPause() {
        super.onPause()
        // Paired with onPageStart in onResume, both keyed by the class's simple name.
        MobclickAgent.onPageEnd(PhoneLoginFragment::class.java.simpleName)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart(PhoneLoginFragment::class.java.simpleName)
    }

    override fun onFirstLoad() {
        super.onFirstLoad()
        initViews()
        // A failure signal from this singleton LiveData only hides the spinner; error text comes
        // through the other two observers.
        PhoneLoginFailLiveData.instance.observe(this, Observer {
            val progress=requireView().findViewById<ProgressBar>(R.id.progressbar_loading)
            progress.visibility = View.GONE
        })
    }
}
