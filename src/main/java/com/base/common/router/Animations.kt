/*
 * Each constant carries the FragmentTransaction transit that it applies.
 */
package com.base.common.router

import androidx.fragment.app.FragmentTransaction

/** How the router moves between two screens. */
enum class Animations(val transit: Int) {
    DEFAULT(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
}
