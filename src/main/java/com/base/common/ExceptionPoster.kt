/*
 * Holds a throwable passed on by UncaughtHandler; running it only reads its message.
 */
package com.base.common

class ExceptionPoster(
        private val throwable: Throwable?

) : Runnable {


    override fun run() {
        try {
            throwable?.message
        } catch (ignored: Throwable) {
        }

    }
}
