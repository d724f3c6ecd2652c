/*
 * Bridge handler that looks up the ITaskService registered at "/task/service" through AdPresenter
 * and calls refresh(false), ignoring the payload and sending no reply.
 */
package com.weldeza.module.task.component

import lib.base.common.router.AdPresenter

import service.ITaskService

import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * 任务服务处理器（无状态）
 * 
 * 设计原则：
 * 1. 完全无状态，单例模式
 * 2. 通过 AdPresenter 获取 ITaskService
 * 
 * 职责：处理 JavaScript 层的刷新任务服务请求
 */
class TaskServiceHandler<T, R> : WVJBWebView.WVJBHandler<Any, Any> {
    
    override fun handler(s: Any, defaultCallback: WVJBWebView.WVJBResponseCallback<Any>) {
        // The cast throws if the lookup returns null or a service of another type.
        val iYesterdayStepService = AdPresenter.getService("/task/service") as ITaskService
        iYesterdayStepService.refresh(false)
    }
    
    companion object {
        val instance = TaskServiceHandler<Any, Any>()
    }
}
