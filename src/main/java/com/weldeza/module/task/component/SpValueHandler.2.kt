/*
 * Bridge handler that lets the page read one stored value by key. "SAVE_TOKEN" returns the token
 * from TokenStore. A key ending in _int, _long, _boolean or _float has that suffix removed and is
 * read with the matching typed getter, and any other key is read as a string. Every result goes
 * back through the callback as a string.
 */
package com.weldeza.module.task.component

import app.network.TokenStore

import com.base.common.BaseApplication
import com.base.common.Custom

import configs.sp

import org.json.JSONObject

import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * SharedPreferences 值处理器（无状态）
 * 
 * 设计原则：
 * 1. 完全无状态，不持有任何实例变量
 * 2. 单例模式
 * 
 * 职责：处理 JavaScript 层的 SharedPreferences 读取请求
 * 接口格式：{"key":"xxx"} 或 {"key":"xxx_int"} 等类型后缀
 */
class SpValueHandler<T, R> : WVJBWebView.WVJBHandler<Any, Any> {
    
    override fun handler(s: Any, callBack: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            val obj = JSONObject(s.toString())
            val key = obj.getString("key")
            val value: String
            
            // The exact "SAVE_TOKEN" match is tested first, so that key never reaches the suffix
            // or string lookups.
            if ("SAVE_TOKEN" == key) {
                // 特殊处理 TokenStore
                value = TokenStore.getToken(BaseApplication.app)
            } else if (key.endsWith("_int")) {
                // 返回 int 类型
                val actualKey = key.substring(0, key.length - 4)
                // Four characters are the "_int" suffix, so "level_int" reads "level"; an absent
                // key and a stored 0 both return "0".
                val intValue = Custom.extra.sp.getInt(actualKey, 0)
                value = intValue.toString()
            } else if (key.endsWith("_long")) {
                // 返回 long 类型
                val actualKey = key.substring(0, key.length - 5)
                // Five characters are "_long", so "time_long" reads "time", with 0 when it is
                // absent.
                val longValue = Custom.extra.sp.getLong(actualKey, 0L)
                value = longValue.toString()
            } else if (key.endsWith("_boolean")) {
                // 返回 boolean 类型
                val actualKey = key.substring(0, key.length - 8)
                // Eight characters are "_boolean"; an absent key returns "false".
                val boolValue = Custom.extra.sp.getBoolean(actualKey, false)
                value = boolValue.toString()
            } else if (key.endsWith("_float")) {
                // 返回 float 类型
                val actualKey = key.substring(0, key.length - 6)
                // Six characters are "_float"; an absent key returns "0.0", the string form of 0f.
                val floatValue = Custom.extra.sp.getFloat(actualKey, 0f)
                value = floatValue.toString()
            } else {
                // 返回 String 类型
                value = Custom.extra.sp.getString(key, "-1")
            }
            
            // For an unsuffixed key that is absent, the string branch yields "-1", the default
            // passed to getString.
            callBack.onResult(value)
        } catch (e: Throwable) {
            // If "key" is missing or a read throws, the stack trace is printed and the callback is
            // not invoked.
            e.printStackTrace()
        }
    }
    
    companion object {
        val instance = SpValueHandler<Any, Any>()
    }
}
