/*
 * Handles WeChat's callbacks. Every incoming intent goes to the WeChat API, which calls back onReq
 * or onResp. An auth response is routed to login or to binding through the user repository,
 * depending on its state. The activity finishes in every case, so it never stays on screen.
 */
package com.rr.walk.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.weldeza.rr.module.mine.viewmodel.UserInfoViewModel
import livedata.LoginLiveData

/**
 * The activity WeChat calls back (`<package>.wxapi.WXEntryActivity`): an auth answer logs in, or
 * binds WeChat when its state is "wechatBind_<type>", then the activity closes.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // handleIntent returns false for an intent that WeChat cannot parse, and the activity then
        // closes at once.
        if (!WxPayHelper.wxapi.handleIntent(intent, this)) finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the newest callback.
        setIntent(intent)
        if (!WxPayHelper.wxapi.handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        if (resp is SendAuth.Resp) {
            val state = resp.state.orEmpty()
            when {
                // A failed or cancelled auth posts 2 to LoginLiveData only for a login; a failed
                // bind posts nothing.
                resp.errCode != BaseResp.ErrCode.ERR_OK -> if (!state.startsWith("wechatBind_")) LoginLiveData.postValue(2)
                // The text after the prefix goes to bindWeChat: the state "wechatBind_x" sends
                // "x".
                state.startsWith("wechatBind_") ->
                    UserInfoViewModel.repository.bindWeChat(resp.code, state.removePrefix("wechatBind_"))
                else -> UserInfoViewModel.repository.wxLogin(resp.code)
            }
        }
        // Closes after every response, whether it was an auth answer or not.
        finish()
    }
}
