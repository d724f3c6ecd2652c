/*
 * Decides whether its fragment may show content by requiring five lifecycle and visibility
 * conditions at once, logging each under the tag OperateChecker.
 */
package app.operate.check

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import lib.base.common.log.Logger
import com.base.common.util.ShowChecker as PageAware

/// Fragment 是否已依附 Activity
/// Fragment 是否处于Resumed生命周期（onResume之后）
/// Activity 是否处于Resumed生命周期
/// Fragment 是否可见
/// 父 Fragment 是否可见
class OperateChecker(private val fragment: Fragment) : OperateCondition, PageAware {


    private fun logCondition(condition: Boolean, key: String): Boolean {
        Logger.tag("OperateChecker").log("$key = $condition")
        return condition
    }

    override fun canShow(): Boolean {
        // The && chain stops at the first false check, so only the checks up to it are logged, and
        // a fragment without a parent fragment never passes the last one.
        val canShow = logCondition(fragment.activity != null, "activity") &&
                logCondition(fragment.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED), "currentState") &&
                logCondition(
                    fragment.activity?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED) == true,
                    "activity currentState"
                ) &&
                logCondition(fragment.isVisible, "isVisible") &&
                logCondition(
                    fragment.parentFragment?.isVisible == true,
                    "parentFragment isVisible"
                )
        // The separator is logged on every call.
        Logger.tag("OperateChecker").log("--------------------log over ---------------")
        return canShow
    }

}
