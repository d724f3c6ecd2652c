/*
 * Bridge handler that, when a current activity exists, either starts
 * GameViewModel.loadShareQrcode() if an invite code is stored or shows a toast when it is empty;
 * both branches reply "1".
 */
package com.weldeza.module.task.component

import com.base.common.util.ToastUtils
import com.weldeza.module.task.viewmodel.GameViewModel

import configs.Constants

import lib.base.common.router.AdPresenter

import kotlin.reflect.KProperty

import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * 邀请码处理器
 * 
 * 设计原则：
 * 1. 依赖 ViewModel（需要构造函数注入）
 * 
 * 职责：处理 JavaScript 层的邀请码加载请求
 */
class InviteCodeHandler<T, R>(
    private val viewModel: Lazy<*>
) : WVJBWebView.WVJBHandler<Any, Any> {
    
    override fun handler(s: Any, callBack: WVJBWebView.WVJBResponseCallback<Any>) {
        val act = AdPresenter.getCurrentActivity()
        // With no current activity neither branch runs and the callback is never invoked.
        act?.let {
            if (Constants.getInviteCode().isNotEmpty()) {
                // The view model is resolved only on this branch, so an empty invite code never
                // creates it.
                val gameViewModel = viewModel.value as GameViewModel
                gameViewModel.loadShareQrcode()
                callBack.onResult("1")
            } else {
                ToastUtils.toast("用户邀请码为空")
                callBack.onResult("1")
            }
        }
    }
}
