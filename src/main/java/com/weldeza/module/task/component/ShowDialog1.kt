/*
 * Callback that passes its stored level to the shared exchange dialog's setLevel each time it is
 * invoked.
 */
package com.weldeza.module.task.component

class ShowDialog1(val level: Int) : Function0<Unit> {
    override fun invoke() {
        selectLevel()
    }

    private fun selectLevel() {
        GameWVJBWebViewHelper.getExchangeDialog().setLevel(level)
    }
}
