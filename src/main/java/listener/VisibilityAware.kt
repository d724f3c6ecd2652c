/*
 * Declares one callback for components told when they are shown or hidden.
 */
package listener

/**
 * 可见状态监听
 */
interface VisibilityAware {

    fun onVisibilityChanged(isShow: Boolean)
}
