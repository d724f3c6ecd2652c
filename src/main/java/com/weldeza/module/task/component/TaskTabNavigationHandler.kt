/*
 * Bridge handler that asks the service at "/main/service", as OnBottomNavigationSelected, to
 * create the fragment for "/module_task/index"; it ignores the payload and sends no reply.
 */
package com.weldeza.module.task.component

import service.OnBottomNavigationSelected

import lib.base.common.router.AdPresenter

import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * 任务 TAB 导航处理器（无状态）
 * 
 * 设计原则：
 * 1. 完全无状态，不持有任何实例变量
 * 2. 单例模式
 * 3. 使用项目现有的 OnBottomNavigationSelected 接口
 * 
 * 职责：处理 JavaScript 层的任务 TAB 导航请求
 */
class TaskTabNavigationHandler<T, R> : WVJBWebView.WVJBHandler<Any, Any> {
    
    override fun handler(s: Any, callBack: WVJBWebView.WVJBResponseCallback<Any>) {
        // The cast throws if the lookup returns null or a service of another type.
        val iMainTabService = AdPresenter.getService("/main/service") as OnBottomNavigationSelected
        iMainTabService.createFragment("/module_task/index")
    }
    
    companion object {
        val instance = TaskTabNavigationHandler<Any, Any>()
    }
}
