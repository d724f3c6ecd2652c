/*
 * test hands configure an empty lambda that has TransitionWrapper as its receiver.
 */
@file:JvmName("TransitionKt")

package com.base.common.router

fun test() {
    configure { }
}

fun configure(init: TransitionWrapper.() -> Unit) {

}
