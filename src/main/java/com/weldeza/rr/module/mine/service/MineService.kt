/*
 * Implements the mine-module service registered at a router path. At init it loads the stored
 * online user into Constants.M, the shared in-memory copy of the user. On update it replaces the
 * stored user and broadcasts the change. It also starts WeChat authorization requests for login
 * and for binding. Database work runs in GlobalScope coroutines on Dispatchers.IO, so callers
 * return before it finishes.
 */
package com.weldeza.rr.module.mine.service

import android.content.Context
import android.widget.Toast
import com.alibaba.android.arouter.facade.annotation.Route
import com.rr.walk.wxapi.WxPayHelper
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.weldeza.rr.module.mine.viewmodel.UserInfoViewModel
import configs.Constants
import lib.base.common.router.AdPresenter
import app.db.user.UserDatabaseHolder
import data.UserInfoEntity
import app.event.BooleanEventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import livedata.UserLiveData
import service.IMineService

@Route(path = "/mine/service")
class MineService :IMineService {
    companion object {
        /**
         * member == 1 is stored as the member flag, the meaning that updateUserInfo posts too.
         */
        fun saveUserInfo(user: UserInfoEntity) {
            // Null head image, phone, WeChat and invite code values are stored as empty strings.
            Constants.M.apply {
                setUserId(user.id)
                setUserName(user.user_name)
                setHeadImg(user.head_img ?: "")
                setBindPhone(user.bingPhone ?: "")
                setBindWx(user.bingWx ?: "")
                setInviteCode(user.inviteCode ?: "")
                setMember(user.member == 1)
            }
        }
    }

    lateinit var iwxapi: IWXAPI

    /**
     * If the DAO finds no online user, Constants.M is left as it was.
     */
    override fun init(context: Context?) {
        GlobalScope.launch {
            val user = withContext(Dispatchers.IO) {
                UserDatabaseHolder.getInstance().database.getUserDao().getOnlineUser()
            }
            if (null != user) {
                saveUserInfo(user)
            }
        }
    }

    override fun loginAsTourist(): Boolean {
        return UserInfoViewModel.repository.loginAsTourist()
    }

    /**
     * Starts a WeChat authorization request with state "wechatLogin", which the WeChat callback
     * receives back.
     */
    override fun refreshUserInfo() {
        iwxapi = WxPayHelper.wxapi
        // Without the WeChat client, the method shows a short toast and sends no request.
        if (!iwxapi.isWXAppInstalled) {
            Toast.makeText(AdPresenter.instance.context, "您还未安装微信客户端", Toast.LENGTH_SHORT).show()
            return
        }
        val req: SendAuth.Req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "wechatLogin"
        iwxapi.sendReq(req)
    }

    /**
     * Updates memory first. It then deletes every stored row before inserting, so the table holds
     * only this user. Finally it posts the member flag and a 0 to UserLiveData.
     */
    override fun updateUserInfo(user: UserInfoEntity) {
        GlobalScope.launch {
            saveUserInfo(user)
            withContext(Dispatchers.IO) {
                val db = UserDatabaseHolder.getInstance().database
                db.getUserDao().deleteAll()
                db.getUserDao().insertUserInfo(user)
                BooleanEventBus.post(user.member == 1)
                UserLiveData.postValue(0)
            }
        }
    }

    /**
     * The state "wechatBind_" followed by type lets the WeChat callback tell a bind request, and
     * its type, apart from the "wechatLogin" request.
     */
    override fun openMinePage(type: String) {
        iwxapi = WxPayHelper.wxapi
        if (!iwxapi.isWXAppInstalled) {
            Toast.makeText(AdPresenter.instance.context, "您还未安装微信客户端", Toast.LENGTH_SHORT).show()
            return
        }
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        //微信回调进入app的state
        req.state = "wechatBind_$type"
        iwxapi.sendReq(req)
    }
}
