/*
 * Publishes whether the device has a connected network, as a Boolean LiveData singleton. The first
 * value is computed once, on the main thread, when the object is first used. After that, a
 * connectivity broadcast receiver recomputes the state and publishes it when it changes; the
 * receiver is registered only while observers are active. receiverContext links onActive and
 * onInactive so the receiver is unregistered from the context it was registered with.
 */
package com.base.common.livedata

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.lifecycle.MutableLiveData
import com.base.common.BaseApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 观察网络状态
 */
object NetWorkStateLiveData : MutableLiveData<Boolean>() {

    init {
        // Setting value requires the main thread, so the initial state is set from a
        // main-dispatcher coroutine and not directly in init.
        GlobalScope.launch(Dispatchers.Main) {
            val instance = NetWorkStateLiveData
            instance.value = instance.isNetworkConnected()
        }
    }

    private var receiverContext: Context? = null

    private val networkReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            NetWorkStateLiveData.let { netWorkStateLiveData ->
                netWorkStateLiveData.isNetworkConnected().let { netWorkState ->
                    if (netWorkState != netWorkStateLiveData.value) {
                        netWorkStateLiveData.value = netWorkState
                    }
                }
            }
        }
    }

    fun isNetworkConnected(): Boolean {
        // Returns false when the application is null or there is no active network.
        return BaseApplication.application?.let { application ->
            val manager: ConnectivityManager?
            manager =
                application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = manager.activeNetworkInfo
            networkInfo?.isConnected == true
        } ?: false
    }

    /**
     * The receiver is registered only while at least one observer is active. If the application is
     * not available, nothing is registered, and only the initial value is delivered.
     */
    override fun onActive() {
        super.onActive()
        IntentFilter().also {
            it.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            val context: Context? = BaseApplication.application
            context?.registerReceiver(networkReceiver, it)
            receiverContext = context
        }
    }

    override fun onInactive() {
        super.onInactive()
        receiverContext?.unregisterReceiver(networkReceiver)
        // Cleared so that a later onInactive with no registration does nothing.
        receiverContext = null
    }
}
