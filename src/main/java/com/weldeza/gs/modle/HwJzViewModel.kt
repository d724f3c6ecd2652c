/*
 * Declares a ViewModel that holds no state and defines no methods of its own.
 */
package com.weldeza.gs.modle

import androidx.lifecycle.ViewModel

class HwJzViewModel : ViewModel()
