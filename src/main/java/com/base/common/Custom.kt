package com.base.common

class Custom {
    companion object {
        /**
         * A single shared instance, created on first access; lazy is synchronized by default.
         */
        val extra: Custom by lazy {
            Custom()
        }
    }
}
