/*
 * Gives many names for the running BaseApplication.app, so callers using different names reach the
 * same object. Every getter and function reads BaseApplication.app at call time instead of keeping
 * a copy. The @get:JvmName annotations rename property getters for Java so they do not clash with
 * same-named functions such as getInstance and getContext.
 */
package com.base.common

import android.app.Application
import android.content.Context

class Custom {
    companion object {
        /**
         * Created on first access and the same instance is returned afterwards. lazy's default
         * mode synchronizes the creation.
         */
        val extra: Custom by lazy {
            Custom()
        }

        /** The running Application, under the names its callers use. */
        @get:JvmName("instanceValue")
        val instance: Application get() = BaseApplication.app
        fun instance() = BaseApplication.app
        fun getInstance() = BaseApplication.app
        @get:JvmName("lazyInstanceValue")
        val lazyInstance: Application get() = BaseApplication.app
        fun getLazyInstance() = BaseApplication.app
        @get:JvmName("contextValue")
        val context: Context get() = BaseApplication.app
        fun context(): Context = BaseApplication.app
        fun getContext(): Context = BaseApplication.app
        @get:JvmName("appContextValue")
        val appContext: Context get() = BaseApplication.app
        fun app() = BaseApplication.app
        @get:JvmName("applicationValue")
        val application: Application get() = BaseApplication.app
        fun application() = BaseApplication.app
        /**
         * The only alias that returns applicationContext instead of the Application itself.
         */
        fun applicationContext(): Context = BaseApplication.app.applicationContext
    }
}
