/*
 * Supplies the GameViewModel scoped to the fragment, so repeated calls while the fragment lives
 * return the same instance.
 */
package com.weldeza.module.task.component

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.weldeza.module.task.viewmodel.GameViewModel

class GameViewModelProvider(
    private val fragment: Fragment
) : () -> GameViewModel{
    override fun invoke(): GameViewModel {
        return ViewModelProviders.of(fragment).get(GameViewModel::class.java)
    }
}
