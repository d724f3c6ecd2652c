/*
 * Default uncaught-exception handler that only posts an ExceptionPoster carrying the throwable to
 * the main thread.
 */
package com.base.common

import android.os.Handler
import android.os.Looper

object UncaughtHandler : Thread.UncaughtExceptionHandler {


    override fun uncaughtException(thread: Thread?, ex: Throwable?) {
        val handler = Handler(Looper.getMainLooper()) //绑定主线程的Handler
        handler.post(ExceptionPoster(ex))//把ExceptionPoster放到主线程(UI线程)并执行
    }
}
