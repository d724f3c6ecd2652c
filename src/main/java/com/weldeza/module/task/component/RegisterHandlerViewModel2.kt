/*
 * Lazily supplies the GameViewModel scoped to the given fragment, so repeated invocations share
 * one instance while the fragment's ViewModelStore lives.
 */
package com.weldeza.module.task.component

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.weldeza.module.task.viewmodel.GameViewModel

class RegisterHandlerViewModel2(val fragment: Fragment): Function0<GameViewModel> {

    override fun invoke(): GameViewModel {
        return ViewModelProviders.of(fragment).get(GameViewModel::class.java)
    }
}
