/*
 * Supplies the fragment's GameViewModel on demand. Each call asks ViewModelProviders, which
 * returns one shared instance while the fragment's store lives.
 */
package com.weldeza.module.task.component

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.weldeza.module.task.viewmodel.GameViewModel

class GameViewModelProvider(private val fragment: Fragment) : () -> GameViewModel{
    override fun invoke(): GameViewModel {
        return ViewModelProviders.of(fragment).get(GameViewModel::class.java)
    }
}
