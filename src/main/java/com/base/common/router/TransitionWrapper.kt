/*
 * TransitionWrapper holds a SharedElement receiver lambda, empty by default, and a vararg method
 * that takes more such lambdas.
 */
package com.base.common.router

import e.b.a.h.SharedElement

class TransitionWrapper() {

    var sharedElements: SharedElement.() -> Unit = {

    }

    fun addSharedElements(vararg shareds:SharedElement.()->Unit){

    }
}
