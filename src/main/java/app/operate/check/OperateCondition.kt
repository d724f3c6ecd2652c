/*
 * A single yes-or-no query, which OperateChecker answers from fragment lifecycle state.
 */
package app.operate.check

interface OperateCondition {
    fun canShow(): Boolean
}
